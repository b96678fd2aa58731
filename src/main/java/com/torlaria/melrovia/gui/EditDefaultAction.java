/*
 * Action that forwards each activation to editDefault on its TypeDefSetPane, using the constructor
 * text as the action's display name.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EditDefaultAction extends AbstractAction {

	private final TypeDefSetPane controller;

	EditDefaultAction(TypeDefSetPane controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Edits the default entry.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.editDefault();
	}

}
