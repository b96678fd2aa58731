package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * A menu item that hands its click on to the type definition pane's removal.
 */
final class RemoveEntriesAction extends AbstractAction {

	private final TypeDefSetPane controller;

	RemoveEntriesAction(TypeDefSetPane controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Removes the selected entries in the type definition pane.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.removeSelected();
	}

}
