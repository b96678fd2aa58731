package com.torlaria.splash;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * An event listener to cancel the dialog if the user chooses the 'close window' button.
 */
final class WindowCloseAdapter extends WindowAdapter
{
	private final FTPCheckerDialog window;
	
	WindowCloseAdapter(FTPCheckerDialog window)
	{
		this.window = window;
	}
	
	public void windowClosing(WindowEvent event)
	{
		// Closing the window counts as cancelling the dialog.
		window.cancel();
	}
}
