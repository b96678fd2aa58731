package com.torlaria.fs;

import java.io.File;
import java.io.FilenameFilter;

/*******************************************************************
 * DirectoryNameFilter is a filename filter that only accepts names
 * that are not regular files.
 */
final class DirectoryNameFilter
	implements FilenameFilter
{
	// accept(): Test if the file name should be exposed or not.

	public boolean accept(File fileDir, String fileName)
	{
		// Anything that is not a regular file passes, including names that don't exist.
		return (!new File(fileDir, fileName).isFile());
	}
}
