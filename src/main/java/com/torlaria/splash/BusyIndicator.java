/*
 * Shows activity as a small filled rectangle. start() makes it blink between the alert and idle
 * colors, and stop() leaves it in the active color. A repeating one-second Swing timer only calls
 * repaint(), and each paintComponent pass reads state and flips toggle, so the blinking comes from
 * paint calls rather than from the timer itself. A null color falls back to the component
 * background through resolveColor.
 */
package com.torlaria.splash;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

public class BusyIndicator extends JComponent 
	implements ActionListener
{
	/**
	 * Only these two values are ever assigned to state, which the constructor sets to STOPPED.
	 */
	private static final int RUNNING = 0;
	private static final int STOPPED = 1;

	private Timer timer;

	private Dimension preferredSize = null;

	private int   state;
	private Color alertColor = Color.red;
	private Color activeColor = Color.green;
	private Color warningColor = Color.yellow;
	private Color idleColor = Color.black;

	/**
	 * While running, this picks the alert color (true) or the idle color (false) for the next
	 * paint, and each running paint inverts it.
	 */
	private boolean toggle;

	public BusyIndicator()
	{
		this( true );
	}

	public BusyIndicator( boolean hasBorder )
	{
		if ( hasBorder )
			setBorder( BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder( 3, 3, 3, 3 ),
				BorderFactory.createBevelBorder( BevelBorder.LOWERED ) ) );
		this.state     = STOPPED;
		this.toggle    = true;
		// The delay is also the initial delay, so the first blink after start() comes one second
		// later unless something else repaints. Coalescing merges ticks that pile up while the
		// event queue is busy into one repaint.
		this.timer     = new Timer( 1000, this );
		this.timer.setRepeats( true );
		this.timer.setCoalesce( true );
	}

	public void actionPerformed( ActionEvent event )
	{
		repaint();
	}

	protected Color resolveColor( Color color )
	{
		return ( color==null ) ? getBackground() : color;
	}

	public Color getIdleColor()
	{
		return( idleColor );
	}

	public Dimension getPreferredSize()
	{
		// This is computed once, on the first call, as a 10x10 area plus the insets at that
		// moment. With the default border, the 3-pixel empty border alone adds 6 to each
		// dimension. Later border changes do not update the cached value.
		if ( this.preferredSize==null ) {
			this.preferredSize = new Dimension( 10, 10 );
			Insets insets = getInsets();
			if ( insets!=null ) {
				this.preferredSize.width  += insets.left + insets.right;
				this.preferredSize.height += insets.top  + insets.bottom;
			}
		}
		return( this.preferredSize );
	}

	public Color getAlertColor()
	{
		return( alertColor );
	}

	public Color getActiveColor()
	{
		return( activeColor );
	}

	public Color getWarningColor()
	{
		return( warningColor );
	}

	protected void paintComponent( Graphics g )
	{
		// While running, each repaint alternates between the highlight color and the idle color
		while ( true ) {
			if ( this.state==RUNNING ) {
				if ( this.toggle ) {
					g.setColor( resolveColor( this.alertColor ) );
					this.toggle  = false;
					break;
				}
				g.setColor( resolveColor( this.idleColor ) );
				this.toggle = true;
				break;
			}
			if ( this.state==STOPPED ) {
				g.setColor( resolveColor( this.activeColor ) );
				break;
			}
			if ( this.toggle ) {
				g.setColor( resolveColor( this.warningColor ) );
				this.toggle  = false;
				break;
			}
			g.setColor( resolveColor( this.idleColor ) );
			this.toggle = true;
			break; 
		} 
		// Only the area inside the insets is filled. For example, a 20x20 component with 4-pixel
		// insets gets a 12x12 rectangle at (4,4).
		Dimension sz = getSize();
		int       w  = sz.width;
		int       h  = sz.height;
		Insets    ins = getInsets();
		int       x  = ins.left;
		int       y  = ins.top;
		w -= ( ins.left+ins.right );
		h -= ( ins.top +ins.bottom );
		g.fillRect( x, y, w, h );
	}

	public void setIdleColor( Color color )
	{
		this.idleColor = color;
	}

	public void setAlertColor( Color color )
	{
		this.alertColor = color;
	}

	public void setActiveColor( Color color )
	{
		this.activeColor = color;
	}

	public void setWarningColor( Color color )
	{
		this.warningColor = color;
	}

	public void start()
	{
		this.state  = RUNNING;
		// Reset so the first running paint uses the alert color.
		this.toggle = true;
		this.timer.start();
	}

	public void stop()
	{
		// The timer is stopped before the state changes. The explicit repaint is needed because no
		// further ticks will arrive to show the active color.
		this.timer.stop();
		this.state = STOPPED;
		repaint();
	}

}
