package com.torlaria.fs;

import com.torlaria.util.CacheFiles;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Vector;

/*******************************************************************
 * WindowsFilesystem extends LocalFilesystem to add Windows-specific
 * paths (drive letters, handle Windows path seperator, etc).
 */
public class WindowsFilesystem
	extends LocalFilesystem
{
	// DEBUG: If set then debugging messages are output when processing miscellaneous
	// uRIs.
	static public boolean DEBUG
		= false;														// static

	// winDrives: Cache of mapped drives.
	static protected String[] winDrives= null;							// static

	// shouldFixEncoding: Set on Java 1.1, where file names are re-decoded from their 8-bit chars.
	static protected boolean shouldFixEncoding
		= false;														// static


	/**
	 * Evaluated once at class load; fixEncoding may later turn the flag off for every instance.
	 */
	static
	{
		// Only Java 1.1 needs the file name encoding fix.

		shouldFixEncoding=System.getProperty("java.version","x.y").startsWith("1.1");
	}


	// canRead(): Test if a URI can be read.

	public boolean canRead (URI uri)
	{
		// A drive root exists only if it is one of the known drives.

		if (isDevice(uri))
			return (exists(uri));
		else
			return (super.canRead(uri));
	}


	// clearDriveCache(): Discards any cached drive data.

	protected synchronized void clearDriveCache ()
	{
		// The next getDrives() call rescans the drives.
		winDrives = null;
	}


	// exists(): For a drive root, returns true if its drive is one of the known drives;
	// otherwise defers to the superclass.

	public boolean exists (URI uri)
	{
		boolean exists = false;

		// Only a bare drive root such as "C:" or "C:\" is matched against the drive list here.
		if (isDevice(uri))
		{
			String path = uri.getPath();
			int len = path.length();

			// Both "C:" and "C:\" reach the drive comparison.
			if (len >= 2)
			{
				// Compare the drive part ("C:") with the known drives.

				path = path.substring (0, 2);

				// Drives are compared case-insensitively, so "c:\" matches "C:".
				String [] drives = getDrives();

				for (int i = 0; i < drives.length && !exists; ++i)
					exists = path.equalsIgnoreCase(drives[i]);
			}
		}
		else
			exists = super.exists(uri);

		return (exists);
	}


	// scanDrives(): Collects the floppy drives and every existing drive from 'C' to 'Z'.

	protected synchronized void scanDrives ()
	{
		Vector roots = new Vector();

		// A: and B: are always listed without probing, so a scan never touches empty floppy
		// drives.
		roots.addElement("A:");
		roots.addElement("B:");

		for (char ch = 'C'; ch <= 'Z'; ++ch)
		{
			String name = String.valueOf(ch) + ":";

			// Each probe may hit the device, so the result is cached in winDrives until
			// clearDriveCache().
			if (new File(name).exists())
				roots.addElement(name);
		}

		// Always true here, since A: and B: are added first; the else branch takes the drive of
		// the working directory, e.g. "C:" from "C:\work".
		if (roots.size() > 0)
		{
			winDrives = new String[roots.size()];
			roots.copyInto(winDrives);
		}
		else
		{
			winDrives = new String[1];
			winDrives[0] = new File("").getAbsolutePath().substring(0, 2);
		}
	}


	// fixEncodings(): returns a decoded list of the files.

	protected void fixEncodings (URI uri, String [] files)
	{
		// Changes the array in place; a null listing is left as is.
		if (shouldFixEncoding && files != null)
			for (int i = 0; i < files.length; ++i)
				files[i] = fixEncoding(files[i]);
	}


	// fixEncoding(): returns a decoded fsdesc of the file.

	protected String fixEncoding (String file)
	{
		if (shouldFixEncoding && file != null)
		{
			if (file.length() == 0)
				return (file);

			// One byte per char, so this keeps only the low 8 bits, which the check below makes
			// lossless.
			byte [] bytes = new byte[(file.length())];

			for (int i = 0; i < file.length(); ++i)
			{
				char ch = file.charAt(i);

				// Only 8-bit characters can be re-decoded; otherwise the fix is turned off.

				if ((ch & 0xff00) == 0)
					bytes[i] = (byte)ch;
				else
				{
					// A single wide char disables the fix for the rest of the run, on the
					// assumption that names already arrive decoded.
					shouldFixEncoding = false;
					return (file);
				}
			}

			// Decodes the bytes with the platform default charset.
			return (new String(bytes));
		}
		else
			return (file);
	}


	// getAttributes(): Return the attribute flags of the uri.

	public long getAttributes (URI uri)
	{
		// Drive roots report fixed flags of 3, bits 1 and 2.
		if (isDevice(uri))
			return (3);
		else
		{
			try
			{
				return (super.getAttributes(uri));
			}
			catch (RemoteException ex)
			{
				// A failed lookup reports no flags (0) rather than throwing.
				return (0L);
			}
		}
	}


	// describe() Get some information about this filesystem.

	public String describe ()
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		pw.println("Windows filesystem using Java filesystem");
		pw.print("  OS: ");

		pw.println(CacheFiles.getPlatformId());

		String[] drives = getDrives();

		// getDrives() always fills the cache, so the drive list is printed whenever a scan has
		// run.
		if (drives != null)
		{
			pw.print("  Drives: ");

			for (int i = 0; i < drives.length; ++i)
			{
				if (i > 0)
					pw.print(',');

				pw.print(drives[i]);
			}

			pw.println();
		}

		pw.close();

		return (sw.toString());
	}


	// getDrives(): get drives for this system

	protected synchronized String [] getDrives()
	{
		// Lazy scan under the instance lock, so concurrent callers see one scan.
		if (winDrives == null)
			scanDrives();

		return winDrives;
	}


	//================================ Primary Interface Methods ===============================


	// Get the file names in a directory.
	// Returns null for the root or if the directory can't be listed.

	public String[] listFilesOnly (URI uri)
	{
		try
		{
			// The root has no files of its own, only drives, which listDirectories returns.
			if (uri.isRoot())
				return (null);

			else
			{
				// Cache the listing so that the directory is only read
				// once per changed path.

				synchronized (listCacheLock)
				{
					// listCacheFile is shared state, so it is read while listCacheLock is still
					// held.
					if (refreshListCache2(uri))
						return (listCacheFile);
					else
						return (null);
				}
			}
		}
		catch (RemoteException ex)
		{
			return (null);
		}
	}


	// listDirectory(): List the entries of the directory at uri.

	protected String [] listDirectory (URI uri)
	{
		// The trailing "\.\" makes a bare drive such as "C:" list its root instead of the current
		// directory of that drive.
		return (new File(uri.getPath() + "\\.\\").list());
	}


	// listDirectories(): Get the names of all the subdirectories of this context.

	public String [] listDirectories (URI uri)
	{
		try
		{
			if (DEBUG)
				System.err.println("Subdir names for " + uri);

			if (uri.isRoot())
			{
				if (DEBUG)
					System.err.println("  returning drive list");

				// At the root the subdirectories are the drives, e.g. {"A:", "B:", "C:"}.
				return (getDrives());
			}
			else
			{
				// listCacheDir is set by refreshListCache()

				synchronized (listCacheLock)
				{
					if (refreshListCache2(uri))
						return (listCacheDir);
					else
						return (null);
				}
			}
		}
		catch (RemoteException ex)
		{
			return (null);
		}

	}


	//========================================= URI Methods ====================================


	// pwd: Current working directory of this filesystem.

	static protected WindowsURI pwd
		= null;															// static


	// getCurrentDirectory(): Get current directory from the system property "user.dir".

	public URI getCurrentDirectory ()
	{
		// Computed once and shared by all instances; later changes to the working directory are
		// not seen.
		if (pwd == null)
			pwd = new WindowsURI(new File("").getAbsolutePath(), ".");

		return (pwd);
	}


	// isAbsolute(): Test if a path is rooted or not.
	// In Windows the following are all rooted:
	//		abs1 == "\"
	//		abs2 == "c:"
	//		abs3 == "c:\"
	// The following are not rooted:
	//		rel1 == ""
	//		rel2 == "."
	//		rel3 == ".."
	//		rel4 == "filename"
	//		rel5 == "c"
	//		rel6 == "\filename"	(relative to current drive and directory)

	public boolean isAbsolute (String path)
	{
		// Null and "" are relative.
		if (path == null || path.length() == 0)
			return (false);
		else if (path.length() < 2)
			return (path.charAt(0) == '\\');
		else
			return (Character.isLetter(path.charAt(0)) && path.charAt(1) == ':');
	}


	// isDevice(): Return true if this uri is a drive root such as "C:" or "C:\".

	public boolean isDevice (URI uri)
	{
		boolean driveRoot = false;
		String path = uri.getPath();

		// Accepts "C:" and "C:\" only; "C:\x" or "CC:" give false.
		if (path.length() == 2 || (path.length() == 3 && path.charAt(2) == '\\'))
		{
			if (path.charAt(1) == ':')
			{
				char drive = Character.toUpperCase(path.charAt(0));

				driveRoot = (drive >= 'A' && drive <= 'Z');
			}
		}

		return (driveRoot);
	}


	// isDirectory(): Drive roots are always directories; otherwise defer to the superclass.

	public boolean isDirectory (URI uri)
	{
		if (isDevice(uri))
			return (true);
		else
			return (super.isDirectory(uri));
	}


	// makeDirectory(): Create a directory of the specified name.

	public boolean makeDirectory (URI uri)
	{
		// Drive roots always give false.
		boolean ok = false;

		// Drive roots can't be created.

		if (isDevice(uri))
			ok = false;
		else
			ok = super.makeDirectory(uri);

		return (ok);
	}


	// isFloppyDrive(): Return true if this is the floppy drive.

	private boolean isFloppyDrive(URI uri)
	{
		String path = uri.getPath();

		return (path.equalsIgnoreCase("A:\\") || path.equalsIgnoreCase("B:\\"));
	}


	// refresh(): Refresh the cache of metadata about local files.

	public void refresh()
	{
		super.refresh();
		// The drive list is also dropped, so newly mapped drives appear on the next lookup.
		clearDriveCache();
	}


	// invalidateCache(): Invalidate a file's metadata cache entry.

	public void invalidateCache(URI uri)
	{
		super.invalidateCache(uri);

		// Only a root invalidation rescans drives, since the root lists the drives.
		if (uri.isRoot())
			clearDriveCache();
	}


	// refreshListCache2(): Refresh the list cache as required.

	protected boolean refreshListCache2(URI path)
		throws RemoteException
	{
		// The cache is keyed by the unresolved path, so a link and its target are cached
		// separately.
		if (listCachePath == null || !listCachePath.equals(path))
		{
			URI resolvedPath = resolveLink(path);

			if (!exists(resolvedPath) || !isDirectory(resolvedPath))
			{
				return (false);
			}

			refreshListCache(resolvedPath);
			// Set only after a successful refresh, so a failed lookup leaves the old cache valid.
			listCachePath = path;

			// Both arrays are fixed in place after each refresh, never on a cache hit, so names
			// are decoded once.
			fixEncodings(resolvedPath, listCacheDir);
			fixEncodings(resolvedPath, listCacheFile);
		}

		return (true);
	}


	// parsePath(): Parse a path into a URI relative to the current directory.

	public URI parsePath (String path)
	{
		return (getCurrentDirectory().resolve(path));
	}
}
