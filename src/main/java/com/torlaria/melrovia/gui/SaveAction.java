package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class SaveAction extends AbstractAction {

	private final FilesPaneContextMenu controller;

	SaveAction(FilesPaneContextMenu controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Despite the class name, this excludes through the context menu's controller.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.exclude();
	}

}
