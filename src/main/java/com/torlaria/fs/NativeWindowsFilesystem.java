package com.torlaria.fs;

import com.torlaria.stream.RemoteInputStream;
import com.torlaria.stream.RemoteOutputStream;
import com.torlaria.util.FileInfo;
import com.torlaria.util.WinAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/*******************************************************************
 * NativeWindowsFilesystem is the WindowsFilesystem that lists, reads
 * and writes through the native Windows calls of WinAPI, so that long
 * paths and the hidden attribute are seen.
 */
public class NativeWindowsFilesystem
	extends WindowsFilesystem
{
	// DEBUG: If set then the native streams report their handles.
	static public boolean DEBUG
		= false;														// static


	public NativeWindowsFilesystem()
	{
	}


	// checkNativeLibrary(): Touches the native library; throws where it can't be loaded.

	public void checkNativeLibrary()
	{
		WinAPI.getCurrentDirectory();
	}


	// scanDrives(): The drives of the logical drive mask, e.g. 0x0C gives "C:" and "D:".

	protected synchronized void scanDrives ()
	{
		try
		{
			int mask = WinAPI.getLogicalDrives();
			Vector roots = new Vector();

			// Bit i of the mask stands for drive letter 'A' + i. For example, bits 2 and 3 give
			// "C:" and "D:".
			for (int i = 0; i < 26; ++i)
				if ((mask & (1 << i)) != 0)
					roots.addElement((char)('A' + i) + ":");

			winDrives = new String[roots.size()];
			roots.copyInto(winDrives);
		}
		catch (IOException ex)
		{
			// If the native call fails, the drives are found the way WindowsFilesystem finds them.
			super.scanDrives();
		}
	}


	// listDirectory(): The names of the entries of a directory, without "." and "..".

	protected String [] listDirectory (URI uri)
	{
		try
		{
			// The "\*" pattern matches every entry. The native listing also returns "." and "..",
			// which are dropped below.
			String[] all = WinAPI.getFileNames(uri.getPath() + "\\*");
			Vector names = new Vector();

			for (int i = 0; i < all.length; ++i)
				if (!all[i].equals(".") && !all[i].equals(".."))
					names.addElement(all[i]);

			String[] list = new String[names.size()];
			names.copyInto(list);
			return (list);
		}
		catch (IOException ex)
		{
			// null tells the caller the directory could not be listed.
			return (null);
		}
	}


	// getInfo(): The native file information of the resolved path, null if there is none.

	protected FileInfo getInfo (URI uri)
	{
		try
		{
			// Links are resolved first, so the information is that of the target.
			return (WinAPI.getFileInformation(resolveLink(uri).getPath()));
		}
		catch (IOException ex)
		{
			return (null);
		}
	}


	// exists(): Does the path exist? Drive roots are looked up by WindowsFilesystem.

	public boolean exists (URI uri)
	{
		// Drive roots and devices have no native file information to look up.
		if (uri.isRoot() || isDevice(uri))
			return (super.exists(uri));

		return (getInfo(uri) != null);
	}


	// canRead(): Can the path be read? Any file that exists can.

	public boolean canRead (URI uri)
	{
		// No permission is checked: every existing path counts as readable.
		return (exists(uri));
	}


	// isDirectory(): Is the path a directory?

	public boolean isDirectory (URI uri)
	{
		if (uri.isRoot() || isDevice(uri))
			return (true);

		FileInfo info = getInfo(uri);

		return (info != null && (info.fileAttributes & WinAPI.FILE_ATTRIBUTE_DIRECTORY) != 0);
	}


	// getAttributes(): Adds bit 4 for a file with the hidden attribute.

	public long getAttributes (URI uri)
	{
		long flags = super.getAttributes(uri);
		// Devices skip the native lookup and keep the inherited attributes.
		FileInfo info = isDevice(uri) ? null : getInfo(uri);

		if (info != null && (info.fileAttributes & WinAPI.FILE_ATTRIBUTE_HIDDEN) != 0)
			flags |= 4;

		return (flags);
	}


	// length(): The length of the file.

	public long length (URI uri)
	{
		FileInfo info = getInfo(uri);

		return (info == null ? 0 : info.fileSize);
	}


	// lastModified2(): The time of the last write.

	public long lastModified2 (URI uri)
	{
		FileInfo info = getInfo(uri);

		return (info == null ? 0 : info.lastWriteTime);
	}


	public InputStream openInput (URI uri)
		throws IOException
	{
		InputStream in = new WinFileInputStream(resolveLink(uri).getPath());

		// With RMI support on, the stream is wrapped so that it can be used remotely.
		return (supportRMI ? RemoteInputStream.wrap(in) : in);
	}


	public OutputStream openOutput (URI uri, boolean append)
		throws IOException
	{
		URI rlink = resolveLink(uri);
		// This must be checked before the stream is opened, because opening creates the file. Only
		// a new file changes the parent's listing, so only then is the parent's cache invalidated.
		boolean created = !exists(rlink);
		OutputStream out = new WinFileOutputStream(rlink.getPath(), append);

		if (created)
			invalidateCache(rlink.resolve(".."));

		return (supportRMI ? RemoteOutputStream.wrap(out) : out);
	}
}
