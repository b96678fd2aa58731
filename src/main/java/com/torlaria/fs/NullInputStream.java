package com.torlaria.fs;

import java.io.InputStream;

/*******************************************************************
 * A NullInputStream is an input stream in which there is no data.
 */
public class NullInputStream
	extends InputStream
{
	/*
	 * NullInputStream(): Create a NULL input stream.
	 */
	protected NullInputStream()
	{
	}

	/*
	 * available(): Return the number of available characters (i.e. zero).
	 */
	public int available()
	{
		// Always empty: every read reports end of stream.
		return 0;
	}

	/*
	 * read(): Read a character from the stream.
	 */
	public int read()
	{
		return -1;
	}
}
