/*
 * Presents the resource fork of a BinHexEntity by decoding the source entity's stream on each
 * open. Length, equality and hashing all follow that entity.
 */
package com.melrovia;

import java.io.IOException;
import java.io.InputStream;

final class DecodedResourceFork extends ResourceFork {

	DecodedResourceFork(BinHexEntity source)
	{
		this.source = source;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof DecodedResourceFork))
		{
			return false;
		} else
		{
			DecodedResourceFork other = (DecodedResourceFork)obj;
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
		InputStream is = source.source.openStream();
		is = new BufferedPoolInputStream(is);
		is = new HqxInputStream(is);
		// The raw stream is buffered and decoded as hqx, then wrapped in an OffsetInputStream
		// given the entity's totalLength and resourceLength.
		return new OffsetInputStream(is, ((BinHexEntity) (source)).totalLength, ((BinHexEntity) (source)).resourceLength);
	}

	public long getLength()
	{
		return source.resourceLength;
	}

	public int hashCode()
	{
		// XOR with a fixed constant keeps this hash different from the source entity's own hash.
		return source.source.hashCode() ^ 0x847593de;
	}

	public String toString()
	{
		return (new StringBuffer(String.valueOf(source.source.toString()))).append(" resource fork").toString();
	}

	private final BinHexEntity source;
}
