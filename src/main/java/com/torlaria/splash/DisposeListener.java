package com.torlaria.splash;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dispose action.
 *
 * A listener to dispose of the dialog.
 *
 */
final class DisposeListener implements ActionListener
{
	/** The dialog we are listening for. */
	private final Dialog m_dialog;


	/**
	 * Constructs a dispose listener.
	 *
	 * @param dialog The dialog to dispose of.
	 */
	DisposeListener(Dialog dialog)
	{
		// The dialog is kept to dispose of it on every action event.
		m_dialog = dialog;
	}


	/**
	 * Dispose of the dialog.
	 *
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Releases the dialog's native resources and hides it.
		m_dialog.dispose();
	}
}
