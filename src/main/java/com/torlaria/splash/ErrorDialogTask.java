/*
 * Shows a modal error box over the dialog's owner. Its text is the localized
 * FTPDialog.Checker.error pattern filled with the stored arguments by MessageFormat, wrapped in a
 * multi-line label and titled with the connect dialog's default title.
 */
package com.torlaria.splash;

import java.text.MessageFormat;

import javax.swing.JOptionPane;

final class ErrorDialogTask implements Runnable {
	private final Object[] args;
	private final FTPCheckerDialog dialog;

	ErrorDialogTask(Object[] args, FTPCheckerDialog dialog) {
		this.args = args;
		this.dialog = dialog;
	}

	public void run() {
		JOptionPane.showMessageDialog(FTPCheckerDialog.getOwner(dialog),
			MultiLineLabel.createLabel(
				MessageFormat.format(GuiMessages.getMessages().getString("FTPDialog.Checker.error"), args)),
			FTPConnectDialog.getDefaultTitle(), JOptionPane.ERROR_MESSAGE);
	}
}
