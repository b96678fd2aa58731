package com.torlaria.fs;

import java.io.File;
import java.io.FilenameFilter;

/*******************************************************************
 * AcceptAllFilter is a filename filter that matches all filenames.
 */
final class AcceptAllFilter
	implements FilenameFilter
{
	// accept(): Test if the file name should be exposed or not.

	public boolean accept(File fileDir, String fileName)
	{
		// Used where no filtering is wanted.
		return true;
	}
}
