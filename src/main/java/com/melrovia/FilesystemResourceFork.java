/*
 * Reads a resource fork straight from an HFS filesystem, reaching it through the entity factory of
 * an HfsFilesystemEntity. Forks are identified by filesystem plus URI. A read failure gives a null
 * stream or a zero length rather than an exception. The length is fetched once and then cached.
 */
package com.melrovia;

import com.torlaria.fs.Filesystem;
import com.torlaria.fs.HFSFilesystem;
import com.torlaria.fs.URI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

final class FilesystemResourceFork extends ResourceFork {

	FilesystemResourceFork(HfsFilesystemEntity source)
	{
		this.source = source;
		// -1 marks the length as not yet fetched.
		cachedLength = -1L;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof FilesystemResourceFork))
			return false;
		FilesystemResourceFork other = (FilesystemResourceFork)obj;
		if (!getFilesystem().equals(other.getFilesystem()))
			return false;
		return getUri().equals(other.getUri());
	}

	private Filesystem getFilesystem()
	{
		return HfsFilesystemEntity.getEntityFactory(source).fs;
	}

	public InputStream openStream()
	{
		try
		{
			return ((HFSFilesystem)HfsFilesystemEntity.getEntityFactory(source).fs).openInputStream(source.uri);
		}
		catch (IOException x)
		{
			// A null stream makes ResourceFork.visit write nothing for this fork.
			return null;
		}
	}

	private URI getUri()
	{
		return source.uri;
	}

	public long getLength()
	{
		if (cachedLength == -1L)
			try
			{
				cachedLength = ((HFSFilesystem)HfsFilesystemEntity.getEntityFactory(source).fs).getSize(source.uri);
			}
			catch (IOException x)
			{
				// A failed size query is cached as 0, so later calls do not retry and visit copies
				// no bytes.
				cachedLength = 0L;
			}
		return cachedLength;
	}

	public int hashCode()
	{
		return getFilesystem().hashCode() ^ getUri().hashCode();
	}

	public String toString()
	{
		return (new StringBuffer(String.valueOf(getUri().getPath().replace('\uE000', File.separatorChar)))).append(" resource fork").toString();
	}

	private final HfsFilesystemEntity source;
	long cachedLength;
}
