/*
 * Base for resource forks that write themselves by copying getLength bytes from openStream into
 * the output. The 32 KB buffers are reused from a pool shared by every instance.
 */
package com.melrovia;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

public abstract class ResourceFork
	implements Visitor, Marker
{

	public ResourceFork()
	{
	}

	public abstract InputStream openStream()
		throws IOException;

	public abstract long getLength();

	public String toString()
	{
		return "Mac HFS Resource Fork";
	}

	public void visit(BinaryOutputWriter out)
		throws IOException
	{
		byte buffer[] = null;
		InputStream in = openStream();
		if (in == null)
			return;
		if (bufferPool.empty())
			buffer = new byte[32768];
		else
			buffer = (byte[])bufferPool.pop();
		long total = getLength();
		long actual = 0L;
		// Each read asks for at most the bytes still owed; 40000 bytes take 32768, then 7232. An
		// early end of stream stops the copy short.
		while (actual < total)
		{
			int count = in.read(buffer, 0, total - actual > (long)buffer.length ? buffer.length : (int)(total - actual));
			if (count == -1)
				break;
			actual += count;
			out.write(buffer, 0, count);
		}

		in.close();
		bufferPool.push(buffer);
	}

	private static Stack bufferPool = new Stack();

}
