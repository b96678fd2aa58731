package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExitAction extends AbstractAction {

	private final FilesPaneContextMenu controller;

	ExitAction(FilesPaneContextMenu controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Despite the class name, this includes by pattern through the context menu's controller.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.includePattern();
	}

}
