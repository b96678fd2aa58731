package com.torlaria.splash;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;

public class ValidatingLabel extends JLabel
{
	public ValidatingLabel()
	{
		super();
	}

	public ValidatingLabel( String text )
	{
		super( text );
	}

	public ValidatingLabel( String text, int horizontalAlignment )
	{
		super( text, horizontalAlignment );
	}

	public ValidatingLabel( String text, Icon icon, int horizontalAlignment )
	{
		super( text, icon, horizontalAlignment );
	}

	public ValidatingLabel( Icon image )
	{
		super( image );
	}

	public ValidatingLabel( Icon image, int horizontalAlignment )
	{
		super( image, horizontalAlignment );
	}

	/**
	 * Acts as a validate root only while it already fits its preferred size, so a text change that
	 * fits stops relayout here; one that overflows passes it to the parent.
	 */
	public boolean isValidateRoot()
	{
		Dimension size = getSize();
		Dimension pref;
		try {
			pref = getPreferredSize();
		} catch (NullPointerException e) {
			// A Synth look and feel (Nimbus) being installed has no style yet to size the text
			// with, so the label is no validate root then.
			return false;
		}
		return( ( size.width >= pref.width ) &&
			    ( size.height >= pref.height ) );
	}

	public void setText( String text )
	{
		super.setText( text );
		// Relayout and repaint follow every text change so that new text that no longer fits grows
		// the layout.
		revalidate();
		repaint();
	}

}
