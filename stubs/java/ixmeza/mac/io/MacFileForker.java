package ixmeza.mac.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Mac OS file manager library: this host has none, so no forker can be made
 * and MakeOne returns null, as it does for a file the file manager cannot open.
 */
public class MacFileForker
{
	private MacFileForker()
	{
	}

	/**
	 * @return null: there is no Mac OS file manager here
	 */
	public static MacFileForker MakeOne(MacFilePathname pathname)
	{
		return null;
	}

	public static String GetFactoryName()
	{
		return "none (stand-in, no Mac OS file manager)";
	}

	public MacCatalogInfo getCatalogInfo(boolean resolveAlias)
		throws IOException
	{
		throw new IOException("no Mac OS file manager");
	}

	public InputStream makeForkInputStream(boolean resourceFork)
		throws IOException
	{
		throw new IOException("no Mac OS file manager");
	}
}
