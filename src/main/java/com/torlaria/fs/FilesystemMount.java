package com.torlaria.fs;

/**
 * Links a filesystem to the path it is mounted at.
 */
class FilesystemMount
{
	Filesystem	filesystem;
	String		path;

	/* FilesystemMount(): Bind a Filesystem to a path. */

	public FilesystemMount(Filesystem filesystem, String path)
	{
		this.filesystem = filesystem;
		this.path = path;
	}


	public String toString()
	{
		return (path + " -> " + filesystem);
	}
}
