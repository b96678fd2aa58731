/*
 * Action that forwards each activation to addEntry on its TypeDefSetPane; the constructor text
 * becomes the action's name.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AddEntryAction extends AbstractAction {

	private final TypeDefSetPane controller;

	AddEntryAction(TypeDefSetPane controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Adds an entry in the type definition pane.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.addEntry();
	}

}
