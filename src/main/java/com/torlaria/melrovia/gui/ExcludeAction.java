/*
 * Action that calls exclude on its FilesPaneContextMenu each time it fires; the constructor text
 * becomes the action's display name.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExcludeAction extends AbstractAction {

	private final FilesPaneContextMenu controller;

	ExcludeAction(FilesPaneContextMenu controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Excludes through the context menu's controller.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.exclude();
	}

}
