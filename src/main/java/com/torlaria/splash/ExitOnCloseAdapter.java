package com.torlaria.splash;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/*
 * A trivial WindowAdapter to exit the application when a window is closed.
 */
final class ExitOnCloseAdapter extends WindowAdapter
{
	public void windowClosing(WindowEvent event)
	{
		// Ends the whole application, not only this window.
		System.exit(0);
	}
}
