/*
 * Action that calls onCancel on its OkCancelDialog each time it fires, with the constructor text
 * as the action's name.
 */
package com.torlaria.splash;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CancelAction extends AbstractAction {

	private final OkCancelDialog dialog;

	CancelAction(OkCancelDialog dialog, String text) {
		super(text);
		this.dialog = dialog;
	}

	/**
	 * Cancels the dialog.
	 */
	public void actionPerformed(ActionEvent e) {
		dialog.onCancel();
	}

}
