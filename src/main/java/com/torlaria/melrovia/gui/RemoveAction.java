/*
 * Action that calls remove on its FilesPaneContextMenu each time it fires; the constructor text
 * becomes the action's display name.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RemoveAction extends AbstractAction {

	private final FilesPaneContextMenu controller;

	RemoveAction(FilesPaneContextMenu controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Removes through the context menu's controller.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.remove();
	}

}
