/*
 * Answers any action event by calling cancel on the stored FTPCheckerDialog, without reading the
 * event's source or details.
 */
package com.torlaria.splash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogActionListener implements ActionListener {
	private final FTPCheckerDialog dialog;

	DialogActionListener(FTPCheckerDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		dialog.cancel();
	}
}
