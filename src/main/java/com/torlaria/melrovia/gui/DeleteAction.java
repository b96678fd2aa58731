package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteAction extends AbstractAction {

	private final TypeDefSetPane controller;

	DeleteAction(TypeDefSetPane controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Despite the class name, this edits the entry, the same thing a double click does.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.editEntry();
	}

}
