package com.torlaria.util;

import com.apple.mrj.MRJApplicationUtils;

import java.io.File;
import java.util.Random;

/**
 * CacheFiles locates a writable temporary directory (C:\TEMP, C:\WINDOWS\TEMP
 * or C:\WINNT\TEMP on Windows systems, /tmp elsewhere) and picks unused
 * file and directory names within it.
 */
public class CacheFiles
{

	private static String platformId;
	private static File tempDir;
	
	private static Random random = new Random();
	
	static
	{
		String tempdir = null;
		
		// Spaces become underscores, so "Windows XP" yields an id starting "Windows_XP", which the
		// Windows check below relies on.
		platformId = System.getProperty("os.name").replace(' ','_') + "-" + 
					 System.getProperty("os.arch").replace(' ','_') + "/" +
					 System.getProperty("os.version").replace(' ','_');
		
		if (tempdir == null)
		{
			if (platformId.startsWith("Windows"))
			{
				if (new File("C:\\TEMP").exists())
					tempdir = "C:\\TEMP";
				else if (new File("C:\\WINDOWS\\TEMP").exists())
					tempdir = "C:\\WINDOWS\\TEMP";
				else if (new File("C:\\WINNT\\TEMP").exists())
					tempdir = "C:\\WINNT\\TEMP";
			}
			else if (new File("/tmp").exists())
				tempdir = "/tmp";
		}
		
		if (tempdir == null)
			tempDir= new File("");
		else
		{
			tempDir = new File(tempdir);
				
			// A candidate that is not a writable directory is dropped. tempDir is never null, but
			// may be the empty path, and getTempDir then returns "".
			if ( !tempDir.exists() || !tempDir.isDirectory() || !tempDir.canWrite() )
				tempDir = new File("");
		}
	}
	
	/*
	 * Returns true if the MRJ toolkit is available and we are running on MacOS.
	 */
	public static boolean isMacOs()
	{
		// The toolkit is checked first, and the OS name only when it is available.
		return  (MRJApplicationUtils.isMRJToolkitAvailable() && System.getProperty("os.name").startsWith("Mac"));
	}
	
	public static String getPlatformId()
	{
		return(platformId);	
	}
	
	/**
	 * Returns a file in the temporary directory that does not yet exist,
	 * named with the given prefix. A random number is appended to the
	 * prefix when the plain name is already taken. The file is not created.
	 */
    public synchronized static File createTempFile(String prefix)
    {
    	return(createTempFile(tempDir,prefix));
	}
    
	/**
	 * Returns a file in the given directory that does not yet exist,
	 * named with the given prefix (or "tmp"). A random number is appended
	 * to the prefix when the plain name is already taken. The file is not created.
	 */
    public synchronized static File createTempFile(File dir,String prefix)
    {
    	String fileprefix = (prefix == null) ? "tmp" : prefix;
    	    	
        boolean  first = true;
        File     f;
        String   name;
        
        // Tries the bare prefix first, then prefix plus a random non-negative number, and loops
        // until a name is free. There is no retry limit.
        for (;;)
        {
        	if (first)
        	{
        		f     = new File(dir,fileprefix);
        		first = false;
        		
        		if( !f.exists())
			    	return(f);
		    }
        	else
        	{
        		// For prefix "tmp" this gives names like "tmp123456789".
        		name = fileprefix + String.valueOf(Math.abs(random.nextInt()));
        		f    = new File(dir,name);
        	}
        	
        	if( !f.exists() )
        		break;
        }
        
		return(f); 
    }
    
    /**
	 * Creates a new directory in the temporary directory, named with the
	 * given prefix and a random number if the plain name is already taken.
	 * Returns null if the directory could not be created.
	 */
    public synchronized static File createTempDir(String prefix)
    {
    	return(createTempDir(tempDir,prefix));
	}
    
	/**
	 * Creates a new directory in the given directory, named with the
	 * given prefix (or "tmp") and a random number if the plain name is
	 * already taken. Returns null if the directory could not be created.
	 */
    public synchronized static File createTempDir(File dir,String prefix)
    {
    	String fileprefix = (prefix == null) ? "tmp" : prefix;
    	    	
        boolean  first = true;
        File     f;
        String   name;
        
        for (;;)
        {
        	if (first)
        	{
        		f     = new File(dir,fileprefix);
        		first = false;
		    }
        	else
        	{
        		name = fileprefix + String.valueOf(Math.abs(random.nextInt()));
        		f    = new File(dir,name);
        	}
        	
        	if( !f.exists() )
        		break;
        }
        
        // Returns null if mkdir fails, for example when the directory is not writable or the name
        // appeared after the existence check.
        if (f.mkdir())
		    return(f);
	        
	    return(null);
    }
    
    /**
     * Return the temporary directory the methods above use when no
     * directory is given.
     */
    public static String getTempDir()
    {
    	return tempDir.toString();
    }
}
