/*
 * List model that reads size and elements straight from the controller's mapper and sorts that
 * mapper, through TypeDefSetPane.getSharedLock, on construction and on each refresh. Errors are
 * reported and turned into null elements or a size of zero.
 */
package com.torlaria.melrovia.gui;

import javax.swing.AbstractListModel;

class ItemListModel extends AbstractListModel {

	private final TypeDefSetPane controller;

	public ItemListModel(TypeDefSetPane controller) {
		this.controller = controller;
		try {
			TypeDefSetPane.getSharedLock().sort(controller.mapper, 0,
					this.getSize() - 1);
		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);
		}
	}

	public void refresh() {
		try {
			TypeDefSetPane.getSharedLock().sort(controller.mapper, 0,
					this.getSize() - 1);
			// Listeners are told after the sort so the list shows the new order.
			this.fireContentsChanged(this, 0, this.getSize());
		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);
		}
	}

	public Object getElementAt(int i) {
		try {
			return controller.mapper.get(i);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);
			return null;
		}
	}

	public int getSize() {
		try {
			return controller.mapper.size();
		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);
			return 0;
		}
	}

}
