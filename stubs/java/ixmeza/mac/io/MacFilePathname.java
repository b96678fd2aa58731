package ixmeza.mac.io;

import ixmeza.io.FilePathname;

import java.io.File;

/**
 * Stand-in for the Mac OS file manager library: this host has none. The pathname of a file
 * that a MacFileForker would open.
 */
public class MacFilePathname extends FilePathname
{
	public MacFilePathname(File file)
	{
		super(file);
	}
}
