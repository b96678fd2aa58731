/*
 * Presents a label as a link, with blue text, a hand cursor and an underline drawn beneath the
 * text; a click opens the label text through BrowserLauncher. Every constructor calls setupLink()
 * after the JLabel constructor. main() shows a sample label with an icon.
 */
package com.torlaria.splash;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import com.torlaria.net.BrowserLauncher;

public class HyperlinkLabel extends JLabel
{
	public HyperlinkLabel()
	{
		super();
		setupLink();
	}

	public HyperlinkLabel( Icon image )
	{
		super( image );
		setupLink();
	}

	public HyperlinkLabel( Icon image, int horizontalAlignment )
	{
		super( image, horizontalAlignment );
		setupLink();
	}

	public HyperlinkLabel( String text )
	{
		super( text );
		setupLink();
	}

	public HyperlinkLabel( String text, int horizontalAlignment )
	{
		super( text, horizontalAlignment );
		setupLink();
	}

	public HyperlinkLabel( String text, Icon icon, int horizontalAlignment )
	{
		super( text, icon, horizontalAlignment );
		setupLink();
	}

	protected void setupLink()
	{
		// Mouse events are enabled so processMouseEvent is called even when no mouse listener is
		// registered.
		enableEvents( AWTEvent.MOUSE_EVENT_MASK );
		setCursor(
			Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ) );
		setForeground( Color.blue );
	}

	/**
	 * super is not called, so mouse listeners added to this label receive no events, and only
	 * clicks are acted on.
	 */
	protected void processMouseEvent(MouseEvent event)
	{
		if ( event.getID()==MouseEvent.MOUSE_CLICKED )
		{
			try {
				// The text itself is used as the URL, and any failure to open it is ignored.
				BrowserLauncher.openUrl( getText() );
			}
			catch( Exception ex ) {}
		}
	}

	public void paintComponent( Graphics g )
	{
		super.paintComponent( g );
		g.setFont( getFont() );
		Rectangle iconR = new Rectangle();
		Rectangle textR = new Rectangle();
		// This repeats the compound-label layout over the full component bounds to find where the
		// text rectangle lies.
		SwingUtilities.layoutCompoundLabel(
			this,
			g.getFontMetrics(),
			getText(),
			getIcon(),
			getVerticalAlignment(),
			getHorizontalAlignment(),
			getVerticalTextPosition(),
			getHorizontalTextPosition(),
			new Rectangle( 0, 0, getWidth(), getHeight() ),
			iconR,
			textR,
			getIconTextGap() );
		g.setColor( getForeground() );
		g.setFont( getFont() );
		// Underline the text
        g.drawLine( 
          textR.x, 
          textR.y + textR.height - 1, 
          textR.x + textR.width,
          textR.y + textR.height - 1 );
	}


	public static void main( String[] args )
	{
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout( new GridLayout( 3, 1 ) );
		frame.getContentPane().add(
			new HyperlinkLabel( "http://www.demo-site.example", 
				new ImageIcon(
					HyperlinkLabel.class.getResource( "computer.gif" ) ),
				SwingConstants.LEFT ) );
		frame.pack();
		frame.show();
	}

}
