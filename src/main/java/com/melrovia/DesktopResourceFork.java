/*
 * A resource fork whose content is HfsCatalog's template: visit writes those bytes directly and
 * skips the stream copy, since openStream returns null.
 */
package com.melrovia;

import java.io.IOException;
import java.io.InputStream;

final class DesktopResourceFork extends ResourceFork {

	public DesktopResourceFork()
	{
	}

	public InputStream openStream()
	{
		return null;
	}

	public long getLength()
	{
		return (long)HfsCatalog.getTemplate().length;
	}

	public String toString()
	{
		return "Desktop Resource";
	}

	public void visit(BinaryOutputWriter out)
		throws IOException
	{
		out.write(HfsCatalog.getTemplate());
	}
}
