package com.torlaria.fs;

/**
 * Holds a filesystem together with a URI.
 */
class FilesystemUriPair
{
	Filesystem	filesystem;
	URI			uri;

	/* FilesystemUriPair(): Pair a Filesystem and URI. */

	public FilesystemUriPair(Filesystem filesystem, URI uri)
	{
		this.filesystem = filesystem;
		this.uri = uri;
	}
}
