package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseAction extends AbstractAction {

	private final FilesPaneContextMenu controller;

	CloseAction(FilesPaneContextMenu controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Despite the class name, this adds a URL through the context menu's controller.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.addUrl();
	}

}
