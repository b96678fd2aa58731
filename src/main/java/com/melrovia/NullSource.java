/*
 * A source with no data: zero length, zero timestamp and a null stream that callers must check
 * for.
 */
package com.melrovia;

import java.io.InputStream;

/**
 * Empty and meaningless data source.
 */
public class NullSource extends StreamSource {
	
	public InputStream openStream()
	{
		return null;
	}

	public long getTimestamp()
	{
		return 0;
	}

	public long getLength()
	{
		return 0;
	}

}
