/*
 * Action that asks its FilesPaneContextMenu to makeDirectory each time it fires; the text argument
 * becomes its display name.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class FinishAction extends AbstractAction {

	private final FilesPaneContextMenu controller;

	FinishAction(FilesPaneContextMenu controller, String text) {
		super(text);
		this.controller = controller;
	}

	public void actionPerformed(ActionEvent e) {
		controller.makeDirectory();
	}

}
