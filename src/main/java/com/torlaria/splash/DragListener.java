package com.torlaria.splash;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * A MouseListener/MouseMotionListener to allow a window to be moved by dragging.
 */
class DragListener extends MouseAdapter implements MouseMotionListener
{
	private final FTPStatusPanel window;
	Point pressPoint;
	
	DragListener(FTPStatusPanel window)
	{
		this.window = window;
		pressPoint = null;
	}
	
	public void mouseDragged(MouseEvent event)
	{
		Point p = event.getPoint();
		// A drag with no recorded press point only records the start and does not move the window.
		if (pressPoint == null)
		{
			setPressPoint(p);
			return;
		}
		Point p2 = FTPStatusPanel.getWindow(window).getLocation();
		// The window moves by the mouse offset from the press point, e.g. press at 10,10 and drag
		// to 25,12 moves it 15 right and 2 down.
		int x2 = p2.x + (p.x - pressPoint.x);
		int y2 = p2.y + (p.y - pressPoint.y);
		
		// A move that would put the window's corner off the top or left edge is ignored.
		if (x2 < 0 || y2 < 0) return;
		
		// The press point stays: it is in the component's coordinates, which move with the window.
		FTPStatusPanel.getWindow(window).setLocation(x2, y2);
	}
	
	public void mouseMoved(MouseEvent event) {}
	
	public void mousePressed(MouseEvent event)
	{
		setPressPoint(event.getPoint());
	}
	
	public void mouseReleased(MouseEvent event)
	{
		pressPoint = null;
	}
	
	protected void setPressPoint(Point p) { pressPoint = p; }
}
