/*
 * Zero-length resource fork with no stream: every instance is equal to every other and has the
 * same hash, so visit writes nothing.
 */
package com.melrovia;

import java.io.InputStream;

public final class EmptyResourceFork extends ResourceFork {

	public EmptyResourceFork()
	{
	}

	public boolean equals(Object obj)
	{
		return obj instanceof EmptyResourceFork;
	}

	public InputStream openStream()
	{
		return null;
	}

	public long getLength()
	{
		return 0L;
	}

	public int hashCode()
	{
		return EmptyResourceFork.class.hashCode();
	}
}
