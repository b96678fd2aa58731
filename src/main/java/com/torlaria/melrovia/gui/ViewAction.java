package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ViewAction extends AbstractAction {

	private final TypeDefSetPane controller;

	ViewAction(TypeDefSetPane controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Despite the class name, this adds an entry in the type definition pane.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.addEntry();
	}

}
