package com.torlaria.splash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Shows the stack trace and the system information of an error report.
 */
final class DetailsAction implements ActionListener {

	private final JDialog dialog;
	private final Throwable error;

	DetailsAction(JDialog dialog, Throwable error) {
		this.dialog = dialog;
		this.error = error;
	}

	public void actionPerformed(ActionEvent e) {
		// Each click shows the same dialog and error that were given at construction.
		Flags.showError(dialog, error);
	}

}
