/*
 * Wraps a MacHFSOptionPane in a modal dialog with OK and Cancel buttons and reports which one
 * closed it. showDialog clears confirmed, blocks in show until the dialog goes away, then returns
 * the flag that confirm or cancel set through ConfirmListener and CancelListener. Construction
 * errors are reported rather than thrown.
 */
package com.torlaria.melrovia.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class HfsOptionDialog extends JDialog {

	protected static ResourceBundle messages = Messages.getGuiBundle();

	/**
	 * Written by confirm or cancel while the modal show is blocking and read by showDialog
	 * afterwards; closing the window any other way leaves it false.
	 */
	private boolean confirmed = false;

	public HfsOptionDialog(JFrame parent, MacHFSOptionPane optionPanel) {
		super(parent, messages.getString("MacHFSOptionDialog.title"), true);
		try {
			JPanel content = new JPanel(new BorderLayout());
			content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			content.add(optionPanel, BorderLayout.CENTER);
			Container cartouche = getContentPane();
			cartouche.add(content, BorderLayout.CENTER);
			JPanel btnPanel = new JPanel();
			JButton okButton = new JButton(messages.getString("Btn.OK"));
			// Enter activates OK.
			getRootPane().setDefaultButton(okButton);
			okButton.addActionListener(new ConfirmListener(this));
			btnPanel.add(okButton);

			AbstractButton cancel = new JButton(messages.getString("Btn.Cancel"));
			ActionListener listener = new CancelListener(this);
			// The same listener serves the Cancel button and the VK_CANCEL key while focus is
			// anywhere inside content.
			content.registerKeyboardAction(listener, KeyStroke
					.getKeyStroke(KeyEvent.VK_CANCEL, 0),
					JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			cancel.addActionListener(listener);
			btnPanel.add(cancel);

			content.add(btnPanel, BorderLayout.SOUTH);
			pack();
		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);
		}
	}

	/**
	 * Sets confirmed to false, so showDialog returns false after Cancel.
	 */
	protected void cancel() {
		try {
			confirmed = false;
			this.dispose();
		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);
		}
	}

	/**
	 * Sets confirmed to true, so showDialog returns true after OK.
	 */
	protected void confirm() {
		try {
			confirmed = true;
			this.dispose();
		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);
		}
	}

	public boolean showDialog() {
		try {
			// Reset first so a dialog shown a second time does not report an earlier OK.
			confirmed = false;
			// Blocks here because the dialog is modal, returning once it is disposed or hidden.
			show();
			return confirmed;
		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);
			return false;
		}
	}

}
