/*
 * Recenters the splash frame through GuiUtils.center each time the frame is resized.
 */
package com.torlaria.splash;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ResizeAdapter extends ComponentAdapter
{
	private final SplashFrame window;
	ResizeAdapter( SplashFrame window )
	{
		this.window = window;
	}
	public void componentResized( ComponentEvent event )
	{
		GuiUtils.center( this.window );
	}
}
