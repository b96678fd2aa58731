package com.melrovia;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Serves the byte array held by a demo entity factory.
 */
final class DemoByteSource extends StreamSource {
	private final DemoEntityFactory factory;

	DemoByteSource(DemoEntityFactory factory)
	{
		this.factory = factory;
	}
	
	public InputStream openStream()
	{
		// The factory's array is read at each call, so later changes to it are visible.
		return new ByteArrayInputStream(factory.data);
	}

	public long getTimestamp()
	{
		return System.currentTimeMillis();
	}

	/**
	 * The factory makes a new source each time its file is listed; all of them are the one file,
	 * so the image writer gives it one place.
	 */
	public boolean equals(Object obj)
	{
		return (obj instanceof DemoByteSource) && ((DemoByteSource) obj).factory == factory;
	}

	public int hashCode()
	{
		return System.identityHashCode(factory);
	}

	/**
	 * Reads the factory's current array length at each call, matching openStream().
	 */
	public long getLength()
	{
		return factory.data.length;
	}

}
