/*
 * Loads its page from a URL and ignores requests to scroll to a null reference.
 */
package com.torlaria.splash;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;

final class HtmlPane extends JEditorPane
{
	public HtmlPane( URL url )
	throws IOException
	{
		super( url );
	}

	public void scrollToReference( String reference )
	{
		if ( reference!=null ) {
			super.scrollToReference( reference );
		}
	}

}
