package com.torlaria.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils
{
	/**
	 * Copies everything from in to out and returns the number of bytes copied. Neither stream is
	 * closed.
	 */
	public static long copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buf   = new byte[8192];
		long   total = 0;
		int    n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			total += n;
		}
		// out is flushed so buffered bytes reach their target even though out stays open.
		out.flush();
		return total;
	}
}
