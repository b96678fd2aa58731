package com.melrovia;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;

/**
 * An input stream which is buffered for read access.
 * Buffers are kept in pools by size and reused after close.
 */
public class BufferedPoolInputStream extends 		FilterInputStream {
    /**
     * Define the static list of pools.
     */
    private static Hashtable pools = new Hashtable();
    
    /**
     * The buffer that holds the bytes read from the stream. 
     */
    protected byte[] buffer;

    /**
     * The current read position within the buffer.
     */
    protected int bufferPos;

    /**
     * The end of the valid data in the buffer.
     */
    protected int bufferEnd;

    /**
     * Whether the buffer has already been returned to its pool.
     */
    private boolean bufferReturned;

	/**
	 * Construct a buffered stream with a 4096 byte buffer.
	 */
	public BufferedPoolInputStream(InputStream is) {
		this(is, 4096);
	}

	/**
	 * Construct a buffered stream with the given buffer size.
	 * The buffer is taken from the pool for that size when one is free.
	 */
	public BufferedPoolInputStream(InputStream is, int bufferSize) {
		super(is);
		
		// Buffers are pooled per exact size; the shared Hashtable and Stack synchronize their own
		// methods.
		Stack s;
		Integer key = new Integer(bufferSize);
		s = (Stack) pools.get(key);
		if (s == null) {
		    s = new Stack();
		    pools.put(key, s);
		}
		
		if (s.empty()) {
		    buffer = new byte[bufferSize];
		} else {
		    buffer = (byte[]) s.pop();
		}
	}

	public synchronized int available() throws IOException {
		return (bufferEnd - bufferPos) + in.available();
	}

	/**
	 * The buffer returns to its pool on close, but this stream keeps its reference, so reading
	 * after close can touch a buffer another stream now uses. Calling close again does not push
	 * the buffer a second time.
	 */
	public synchronized void close() throws IOException {
	    super.close();
	    
	    if (bufferReturned)
	        return;
	    bufferReturned = true;
	    
	    Stack s;
	    Integer key = new Integer(buffer.length);
	    s = (Stack) pools.get(key);
	    if (s == null) {
	        s = new Stack();
	        pools.put(key, s);
	    }
	    
	    s.push(buffer);
	}

    private void fillBuffer() throws IOException {
        int i;

		bufferPos = 0;

		// Always refills from offset 0, discarding nothing since this is called only when the
		// buffer is empty.
		i = in.read(buffer, bufferPos, buffer.length - bufferPos);
		if (i <= 0)
			bufferEnd = bufferPos;
		else
			bufferEnd = i + bufferPos;
    }

	public boolean markSupported() {
		return false;
	}

	public synchronized int read() throws IOException {
		if (bufferPos >= bufferEnd) {
			fillBuffer();
			if (bufferPos >= bufferEnd)
				return -1;
		}

		return buffer[bufferPos++] & 0xff;
	}

	public synchronized int read(byte[] b, int off, int maxLen)
		throws IOException {

		int toCopy;

		toCopy = bufferEnd - bufferPos;
		// A request at least as big as the buffer bypasses it when it is empty, avoiding a double
		// copy.
		if (toCopy <= 0) {
			/* A large read optimization - if we have more to read
			 * from the underlying stream than we can store in our
			 * buffer just read directly into the buffer.
			 */
			if (maxLen >= buffer.length)
				return in.read(b, off, maxLen);

			fillBuffer();

			toCopy = bufferEnd - bufferPos;
			if (toCopy <= 0)
				return -1;
		}
		
		/* Return smaller of remaining bytes or maxLen.
		 */
		if (toCopy < maxLen)
			maxLen = toCopy;

		System.arraycopy(buffer, bufferPos, b, off, maxLen);
		bufferPos += maxLen;

		return maxLen;
	}

	public synchronized long skip(long n) throws IOException {
		if (n < 0)
			return 0;

		// Skips buffered bytes first, then asks the wrapped stream for the remainder. Example: 10
		// buffered and n=25 skips 10 plus in.skip(15).
		long skip = bufferEnd - bufferPos;
		if (skip >= n) {
			bufferPos += n;
			return n;
		} else {
			bufferPos += skip;

			return skip + in.skip(n - skip);
		}
	}
}
