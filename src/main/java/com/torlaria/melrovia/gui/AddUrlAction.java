/*
 * Action whose every activation calls addUrl on the FilesPaneContextMenu it was built with; the
 * constructor text is its display name.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AddUrlAction extends AbstractAction {

	private final FilesPaneContextMenu controller;

	AddUrlAction(FilesPaneContextMenu controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Adds a URL through the context menu's controller.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.addUrl();
	}

}
