/*
 * Revalidates a RowListView and repaints a given rectangle. It scrolls that rectangle into view
 * only when the view lies inside a viewport and its second-to-last row is visible.
 */
package com.torlaria.splash;

import java.awt.Rectangle;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

//////////////////////////////////////////////
///            ScrollRectTask              ///
//////////////////////////////////////////////
final class ScrollRectTask implements Runnable
{
ScrollRectTask(Rectangle target, RowListView owner)
{
	options = target;

	this_owner = owner;
	}

public void run()
{
	Rectangle viewport = null;
	boolean scroll = false;
	// scroll only if the second-to-last row is currently visible
	final JViewport vpt = (JViewport) SwingUtilities.getAncestorOfClass(
		JViewport.class, this_owner);
	if (vpt != null)
	{
		// With fewer than two rows there is no second-to-last row, so no scrolling happens.
		if (RowListView.rowCount(this_owner) >= 2)
		{
			viewport = vpt.getViewRect();
			Rectangle rowBounds = this_owner.rowBounds(RowListView.rowCount(this_owner)-2);

			if (viewport.intersects(rowBounds))
				scroll = true;
			}
		}

	this_owner.revalidate();
	this_owner.repaint(options);

	if (scroll)
	{
		// Using the viewport's current x avoids a sideways scroll; this changes the stored
		// rectangle.
		options.x = viewport.x;
		this_owner.scrollRectToVisible(options);
		}
	}

private final Rectangle options;


private final RowListView this_owner;
}
