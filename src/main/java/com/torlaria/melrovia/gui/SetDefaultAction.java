/*
 * Action that calls setSelectedAsDefault on its TypeDefSetPane each time it fires; the constructor
 * text becomes its display name.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SetDefaultAction extends AbstractAction {

	private final TypeDefSetPane controller;

	SetDefaultAction(TypeDefSetPane controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Makes the selected entry the default.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.setSelectedAsDefault();
	}

}
