/*
 * Swing action named by the given text that hands each activation to the dialog's onOk, and keeps
 * no state besides the dialog.
 */
package com.torlaria.splash;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class OkAction extends AbstractAction {

	private final OkCancelDialog dialog;

	OkAction(OkCancelDialog dialog, String text) {
		super(text);
		this.dialog = dialog;
	}

	/**
	 * Accepts the dialog.
	 */
	public void actionPerformed(ActionEvent e) {
		dialog.onOk();
	}

}
