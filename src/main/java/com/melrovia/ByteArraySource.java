/*
 * Serves a byte array that can be read again and again: each openStream returns a new stream over
 * the same array, and the timestamp is the time of each call.
 */
package com.melrovia;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Implements StreamSource over a byte array.
 */
public class ByteArraySource extends StreamSource {
	protected byte[] data;

	public ByteArraySource(byte[] data)
	{
		this.data = data;
	}
	
	public InputStream openStream()
	{
		return new ByteArrayInputStream(data);
	}

	public long getTimestamp()
	{
		return System.currentTimeMillis();
	}

	public long getLength()
	{
		return data.length;
	}

}
