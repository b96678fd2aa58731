package com.torlaria.splash;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.MouseEvent;

/** LinkLabel is a simple helper class that makes web addresses
*  look like "links", similar to what you would see in a
*  website. The underline is drawn aligned with the text. Text
*  alignment works.
*/

public class LinkLabel extends Label
{
//	Construct a LinkLabel as you would a label using the super.
	public LinkLabel()
	{
		super();
		
		this.initLink();
	}
	public LinkLabel(String txt)
	{
		super(txt);
		
		this.initLink();
	}
	public LinkLabel(String txt, int alignment)
	{
		super(txt, alignment);
		
		this.initLink();
	}
//-------------------------------------------------------------------------------------
/*	
*	This main method serves as a test case
*   for constructing and displaying some LinkLabels with 
*   different alignments
*/
	public static void main(String[] args)
	{
		Frame f = new Frame();
		
		f.setLayout(new GridLayout(3, 1));
		f.add(new LinkLabel("http://www.sample.example", LEFT));
		f.add(new LinkLabel("http://www.sample.example", CENTER));
		f.add(new LinkLabel("http://www.sample.example", RIGHT));
		
		f.pack();
		f.show();
	}
//-------------------------------------------------------------------------------------
	/**
	*	This draws the label just as a label would be drawn then
	*   draws a line below the text.
	*/
	public void paint(Graphics g)
	{
	  super.paint(g);
	   
	  g.setColor(this.getForeground());
	  g.setFont(getFont());
	  FontMetrics fm = g.getFontMetrics();
	  
	  // Compute width and height:
	  Dimension size = this.getSize();
	  // getText() must not be null here, so the text-less constructor relies on Label giving an
	  // empty string.
	  int textWidth  = fm.stringWidth(this.getText());
	  int textHeight = fm.getAscent() + fm.getDescent(); 
	  // Assumes text is vertically centred; e.g. height 30 and text height 16 puts the line at 23.
	  int baseLine   = size.height/2 + (textHeight/2);
	  
	  // compute x axis location based on alignment.
	  int xLoc = 0;
	  switch(this.getAlignment())
	  {
	    // Left alignment keeps xLoc at 0.
	    case LEFT:
	    	break;
	    case CENTER:
	      // Clamped at 0 so text wider than the label still starts its underline at the left edge.
	      xLoc = Math.max(0, (size.width - textWidth)/2);
	      break;
	    case RIGHT:
	      xLoc = Math.max(0, (size.width - textWidth));
	      break;
	  }
	
	  // Draw the link below the text.
	  g.drawLine(xLoc, (baseLine ), xLoc + textWidth, baseLine);
  	
	}
//-------------------------------------------------------------------------------------
	/**
	*	This captures the mouse click and opens the web address
	*   that was displayed in the label.
	*/
	protected void processMouseEvent(MouseEvent event)
	{
		// Only clicks open the link; other mouse events are consumed here and not passed to
		// listeners.
		if(event.getID() == MouseEvent.MOUSE_CLICKED)
		{
		  try
		  {
		    // The label text itself is used as the address; any failure to open it is ignored.
		    com.torlaria.net.BrowserLauncher.openUrl(this.getText());
		  }
		  catch(Exception ex)
		  {
		  }
		}
	
	}
//-------------------------------------------------------------------------------------
/* This method serves all constructors. It enables mouse events with
*  AWTEvent.MOUSE_EVENT_MASK and sets up the attributes of the link.
*/
	protected void initLink()
	{  
	  // Required so processMouseEvent receives mouse events without any registered listener.
	  this.enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	  
	  // set cursor to look like a link button:
	  this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	  
	  // make the label blue to resemble a link:
	  this.setForeground(Color.blue);
	
	}
}
