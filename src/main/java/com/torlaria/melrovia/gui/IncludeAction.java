/*
 * Action that calls include on its FilesPaneContextMenu each time it fires; the constructor text
 * becomes the action's display name.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class IncludeAction extends AbstractAction {

	private final FilesPaneContextMenu controller;

	IncludeAction(FilesPaneContextMenu controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Includes through the context menu's controller.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.include();
	}

}
