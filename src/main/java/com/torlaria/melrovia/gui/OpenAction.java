package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class OpenAction extends AbstractAction {

	private final TypeDefSetPane controller;

	OpenAction(TypeDefSetPane controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Despite the class name, this removes the selected entries in the type definition pane.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.removeSelected();
	}

}
