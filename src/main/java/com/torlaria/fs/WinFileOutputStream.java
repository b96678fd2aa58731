package com.torlaria.fs;

import com.torlaria.util.WinAPI;

import java.io.IOException;
import java.io.OutputStream;

/*******************************************************************
 * WinFileOutputStream writes a file through a native Windows file handle.
 */
class WinFileOutputStream
	extends OutputStream
{
	// handle: Windows file handle for this stream.

	long handle;														// internal
	/**
	 * Shared by write(int); this class is not synchronized, so one stream must not be written from
	 * two threads at once.
	 */
	protected byte[] buffer = new byte[1];

	public WinFileOutputStream(String name)
		throws IOException
	{
		this(name, false);
	}

	public WinFileOutputStream(String name, boolean append)
		throws IOException
	{
		// Append opens an existing file (3); otherwise the file is created or truncated (2). The
		// share mode is 0, so no other handle can open the file meanwhile.
		handle = WinAPI.createFile(name,									// name
					0x40000000,												// desired access GENERIC_WRITE
					0,														// share mode
					append? 3: 2, 0x00000080); /* open existing/create always */	// create flags / attribs

		// Moves to end of file before any write, so appended bytes follow the old content.
		if (append)
			WinAPI.setFilePointer(handle, 0L, 2 /* FILE_END */);

		if(NativeWindowsFilesystem.DEBUG)
			System.out.println("NativeWindowsFilesystem: output stream to " +
					name + " created with handle " + handle);
	}

	public void write(int b)
		throws IOException
	{
		buffer[0] = (byte)b;
		WinAPI.writeFile(handle, buffer, 0, 1);
	}

	public void write(byte[] buf, int off, int len)
		throws IOException
	{
		WinAPI.writeFile(handle, buf, off, len);
	}

	public void flush()
		throws IOException
	{
		WinAPI.flushFileBuffers(handle);
	}

	public void close()
	{
		WinAPI.closeHandle(handle);
	}
}
