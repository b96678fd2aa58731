/*
 * Swing action that switches its TreeListView to LIST_VIEW through setViewMode; the text and icon
 * go to AbstractAction as the action's name and small icon.
 */
package com.torlaria.splash;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class ListViewAction extends AbstractAction {

	private final TreeListView controller;

	ListViewAction(TreeListView controller, String text, Icon icon) {
		super(text, icon);
		this.controller = controller;
	}

	/**
	 * Shows the folder contents as a list.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.setViewMode(TreeListView.LIST_VIEW);
	}

}
