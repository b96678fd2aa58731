package com.torlaria.splash;

import java.awt.Rectangle;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 *
 *	Repaints a RowListView and, if its last row is outside the
 *	visible area, scrolls the view up by the height of one row.
 *
 */
//////////////////////////////////////////////
///           ScrollToCaretTask             ///
//////////////////////////////////////////////
final class ScrollToCaretTask implements Runnable
{
ScrollToCaretTask(RowListView owner)
{
	this_owner = owner;
	}

public void run()
{
	Rectangle vptRect = null;
	JViewport vpt = (JViewport)  SwingUtilities.getAncestorOfClass(JViewport.class, this_owner);
	if (vpt != null)
	{
		Rectangle viewRect = vpt.getViewRect();
		// Only the last row is tested. When it is outside the view, the view moves up by the
		// height of row 0, and y is clamped at 0.
		Rectangle rowBounds = this_owner.rowBounds(RowListView.rowCount(this_owner)-1);

		if (! viewRect.intersects(rowBounds))
		{
			vptRect = viewRect;
			vptRect.y -= (this_owner.rowBounds(0).height);
			if (vptRect.y < 0)
				vptRect.y = 0;
			}
		}

	this_owner.repaint();
	if (vptRect != null)
		this_owner.scrollRectToVisible(vptRect);
	}

private final RowListView this_owner;
}
