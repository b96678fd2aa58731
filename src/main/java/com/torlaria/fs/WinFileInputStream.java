package com.torlaria.fs;

import com.torlaria.util.WinAPI;

import java.io.IOException;
import java.io.InputStream;

/*******************************************************************
 * WinFileInputStream reads a file through a native Windows file handle.
 */
class WinFileInputStream
	extends InputStream
{
	// handle: Windows file handle for this stream.

	long handle;													// internal

	/**
	 * Reused by read() for single bytes; the methods are synchronized because of it.
	 */
	private byte[] buffer = new byte[1];


	// WinFileInputStream(): Constructor.

	public WinFileInputStream(String name)
		throws IOException
	{
		// Integer.MIN_VALUE is 0x80000000, the read-access bit; other processes may still read but
		// not write.
		handle = WinAPI.createFile(name,										// name
					Integer.MIN_VALUE,										// desired access
					1 /* FILE_SHARE_READ */,								// share mode
					3 /* OPEN_EXISTING */,									// create flags
					0);														// attribs

		if(NativeWindowsFilesystem.DEBUG)
			System.out.println("NativeWindowsFilesystem: input stream to " +
					name + " created with handle " + handle);
	}


	// read(): Read into a buffer.

	public synchronized int read(byte[] buf, int off, int len)
		throws IOException
	{
		return WinAPI.readFile(handle, buf, off, len);
	}


	// read(): Read a single byte.

	public synchronized int read()
		throws IOException
	{
		// -1 from the native read means end of file.
		if (WinAPI.readFile(handle, buffer, 0, 1) == -1)
			return (-1);
		else
			return (buffer[0] < 0? 256 + (int)buffer[0]: (int)buffer[0]);
	}


	// close(): Close the stream and its handle.

	public synchronized void close()
	{
		// Every open stream must be closed, or the native handle stays open.
		WinAPI.closeHandle(handle);
	}
}
