/*
 * Presents the resource fork held in a MacBinaryEntry by wrapping its source stream in an
 * OffsetInputStream given resourceOffset and resourceForkLength. Equality and hashing follow the
 * source stream entity.
 */
package com.melrovia;

import java.io.IOException;
import java.io.InputStream;

final class WrappedResourceFork extends ResourceFork {

	WrappedResourceFork(MacBinaryEntry source)
	{
		this.source = source;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof WrappedResourceFork))
		{
			return false;
		} else
		{
			WrappedResourceFork other = (WrappedResourceFork)obj;
			return source.source.equals(other.getEntry());
		}
	}

	private StreamEntity getEntry()
	{
		return source.source;
	}

	public InputStream openStream()
		throws IOException
	{
		return new OffsetInputStream(source.source.openStream(), source.resourceOffset, source.resourceForkLength);
	}

	public long getLength()
	{
		return source.resourceForkLength;
	}

	public int hashCode()
	{
		// XOR with a fixed constant keeps this hash different from the source entity's own hash.
		return source.source.hashCode() ^ 0xb3dfa738;
	}

	public String toString()
	{
		return (new StringBuffer(String.valueOf(source.source.toString()))).append(" resource fork").toString();
	}

	private final MacBinaryEntry source;
}
