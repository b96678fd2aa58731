package com.torlaria.net;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;

/**
 * Opens a URL in the user's web browser: through java.awt.Desktop where it
 * can browse, else with the platform's own opener.
 */
public class BrowserLauncher
{
    public static void openUrl (String url) throws IOException
    {
	if (Desktop.isDesktopSupported() &&
	  Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
	{
	    try
	    {
		Desktop.getDesktop().browse(new java.net.URI(url));
		return;
	    }
	    catch (URISyntaxException e)
	    {
		// Rethrown as IOException so callers handle one exception type.
		throw new IOException(e.getMessage());
	    }
	}
	String os = System.getProperty("os.name", "").toLowerCase();
	String[] command;
	// Chosen by the os.name prefix; every system that is neither Windows nor Mac gets xdg-open.
	if (os.startsWith("windows"))
	    command = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
	else if (os.startsWith("mac"))
	    command = new String[] { "open", url };
	else
	    command = new String[] { "xdg-open", url };
	// Neither waits for the opener nor checks its exit status.
	Runtime.getRuntime().exec(command);
    }
}
