package ixmeza.io;

import java.io.File;

/*
 * A Path whose parts are the components of an absolute file path,
 * joined with File.separatorChar.
 */
public class FilePathname extends Path
{
	/**
	 * Construct a FilePathname from a File object.
	 */
	public FilePathname(File file)
	{
		this();
		setFrom(file);
	}
		
	public FilePathname()
	{
		super();
	}
		
	/**
	 * Construct a FilePathname from the path String.
	 */
	public FilePathname(String path)
	{
		this();
		setPath(path);
	}
		
	public String getPath()
	{
		// The leading separator restores the root that splitting drops, so "/usr/bin" becomes
		// parts "usr", "bin" and prints as "/usr/bin".
		return buildPath(File.separatorChar, /*leading*/true, /*escape*/false).toString();
	}
	
	/**
	 * Always stores the absolute path. A relative File is resolved against the current directory
	 * first, and null clears the path.
	 */
	public void setFrom(File file)
	{
		if (file != null)
			setFrom(file.getAbsolutePath(),File.separatorChar);
		else
			clear();
	}
	
	/**
	 * Goes through File, so this setPath splits on File.separatorChar, not the ',' the base class
	 * uses.
	 */
	public void setPath(String path)
	{
		if (path != null)
			setFrom( new File(path) );
		else
			clear();
	}

}
