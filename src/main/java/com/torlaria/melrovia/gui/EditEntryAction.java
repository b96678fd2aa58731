package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Holds no state; each trigger forwards to the pane's editEntry on the controller given at
 * construction.
 */
final class EditEntryAction extends AbstractAction {

	private final TypeDefSetPane controller;

	EditEntryAction(TypeDefSetPane controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Edits the entry, the same thing a double click does.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.editEntry();
	}

}
