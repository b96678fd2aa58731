package ixmeza.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * BitBucketOutputStream is a <code>java.io.OutputStream</code> that
 * throws away all the output it is sent without causing an error.
 *
 * @see OutputStream
 *
 */
public class BitBucketOutputStream extends OutputStream
{
	/**
	 * Nothing is released, so writes after close still succeed silently.
	 */
	public void close() throws IOException
	{
		// do nothing
	}
	
	public String toString()
	{
		return "BitBucketOutputStream";
	}
	
	public void write(int b) throws IOException
	{
		// do nothing
	}
	
	/**
	 * Overridden so the buffer is not walked byte by byte. The arguments are not checked.
	 */
	public void write(byte[] buffer, int offset, int count) throws IOException
	{
		// do nothing
	}
}
