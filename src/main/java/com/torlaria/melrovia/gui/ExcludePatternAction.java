/*
 * Action that calls excludePattern on its FilesPaneContextMenu each time it fires; the constructor
 * text becomes the action's display name.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExcludePatternAction extends AbstractAction {

	private final FilesPaneContextMenu controller;

	ExcludePatternAction(FilesPaneContextMenu controller, String text) {
		super(text);
		this.controller = controller;
	}

	/**
	 * Excludes by pattern through the context menu's controller.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.excludePattern();
	}

}
