package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EditAction extends AbstractAction {

	private final TypeDefSetPane controller;

	EditAction(TypeDefSetPane controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Despite the class name, this edits the default entry.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.editDefault();
	}

}
