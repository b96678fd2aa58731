/*
 * Exposes the resourceFork stream entity of a ForkedEntity as a ResourceFork, delegating stream,
 * length, equality and hash to it.
 */
package com.melrovia;

import java.io.IOException;
import java.io.InputStream;

final class EntryResourceFork extends ResourceFork {

	EntryResourceFork(ForkedEntity source)
	{
		this.source = source;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof EntryResourceFork))
		{
			return false;
		} else
		{
			EntryResourceFork other = (EntryResourceFork)obj;
			// Two forks are equal when their resource stream entities are equal, whichever
			// ForkedEntity holds them.
			return source.resourceFork.equals(other.getEntry());
		}
	}

	private StreamEntity getEntry()
	{
		return source.resourceFork;
	}

	public InputStream openStream()
		throws IOException
	{
		return source.resourceFork.openStream();
	}

	public long getLength()
	{
		return source.resourceFork.getDataLength();
	}

	public int hashCode()
	{
		return source.resourceFork.hashCode();
	}

	public String toString()
	{
		// The label comes from the entity's dataFork, not from the resource stream it reads.
		return (new StringBuffer(String.valueOf(String.valueOf(source.dataFork)))).append(" resource fork").toString();
	}

	private final ForkedEntity source;
}
