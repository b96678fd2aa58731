package com.torlaria.fs;

import java.io.File;
import java.io.FilenameFilter;

/*******************************************************************
 * FileNameFilter is a filename filter that only accepts files
 * that are not directories.
 */
final class FileNameFilter
	implements FilenameFilter
{
	// The accept method for FilenameFilter.

	public boolean accept(File fileDir, String fileName)
	{
		// A name that doesn't exist is rejected.
		return new File(fileDir, fileName).isFile();
	}
}
