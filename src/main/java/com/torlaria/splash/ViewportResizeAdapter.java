/*
 * Widens a ScrollWindow each time it is resized or shown, so its width is not left below the width
 * of its owner's table-scroll viewport; the height stays as it is.
 */
package com.torlaria.splash;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/*
 * ComponentAdapter to widen a scroll window to at least the width of its viewport.
 */
final class ViewportResizeAdapter extends ComponentAdapter
{
	private final ScrollWindow window;
	
	ViewportResizeAdapter(ScrollWindow window)
	{
		this.window = window;
	}

	public void componentResized(ComponentEvent e) { fitToViewport(); }
	public void componentShown(ComponentEvent e) { fitToViewport(); }
	private void fitToViewport()
	{
		Dimension ourSize = window.getSize();
		Dimension portSize = ScrollWindow.getOwner(window).tableScroll.getViewport().getSize();
		
		// The window only grows: a 300-wide window with a 420-wide viewport becomes 420 wide,
		// while a wider window is left alone.
		if (ourSize.width < portSize.width)
			window.setSize(new Dimension(portSize.width, ourSize.height));
	}
}
