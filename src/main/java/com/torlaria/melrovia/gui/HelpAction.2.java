package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class HelpAction extends AbstractAction {

	private final TypeDefSetPane controller;

	HelpAction(TypeDefSetPane controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Despite the class name, this makes the selected entry the default.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.setSelectedAsDefault();
	}

}
