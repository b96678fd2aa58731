package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction extends AbstractAction {

	private final FilesPaneContextMenu controller;

	CancelAction(FilesPaneContextMenu controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Despite the class name, this excludes by pattern through the context menu's controller.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.excludePattern();
	}

}
