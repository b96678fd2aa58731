package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RefreshAction extends AbstractAction {

	private final FilesPaneContextMenu controller;

	RefreshAction(FilesPaneContextMenu controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Despite the class name, this removes through the context menu's controller.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.remove();
	}

}
