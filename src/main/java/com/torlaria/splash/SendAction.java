package com.torlaria.splash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Sends the error report with the server and from address typed in the dialog, then closes it.
 * The report goes out on the event thread; the warning label is painted at once at each step.
 */
final class SendAction implements ActionListener {

	private final JTextArea description;
	private final JDialog dialog;
	private final JTextField from;
	private final Throwable error;
	private final JTextField server;
	private final ValidatingLabel warning;
	private final Flags reporter;

	SendAction(JTextArea description, JDialog dialog, JTextField from, Throwable error,
			JTextField server, ValidatingLabel warning, Flags reporter) {
		this.description = description;
		this.dialog = dialog;
		this.from = from;
		this.error = error;
		this.server = server;
		this.warning = warning;
		this.reporter = reporter;
	}

	public void actionPerformed(ActionEvent e) {
		// The typed values are stored first, so the getters below return them rather than older
		// settings.
		reporter.setServer(server.getText());
		reporter.setFromAddress(from.getText());
		reporter.sendReport(Flags.getServer(reporter), Flags.getFromAddress(reporter),
				Flags.getToAddress(reporter), Flags.getSubject(reporter), description.getText(),
				error, warning);
		// The dialog closes once sendReport returns; if sendReport throws, the dialog stays open.
		dialog.dispose();
	}

}
