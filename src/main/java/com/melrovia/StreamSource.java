package com.melrovia;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 * An abstract superclass for byte-array-like objects. As opposed to InputStream, these can be re-read as needed.
 */
public abstract class StreamSource implements Visitor {
	/**
	 * Shared by every source that does not override getFactory().
	 */
	private static final Attributes defaultFactory = new Attributes();
	
	/**
	 * Pool of reusable copy buffers shared by all sources; guarded by synchronizing on the pool
	 * itself.
	 */
	private static final Stack bufferPool = new Stack();
	
	/**
	 * Return the number of bytes in the stream.
	 */
	public abstract long getLength();
	
	/**
	 * Defer to our timestamp.
	 */
	public long getAccessTime() {
		return getTimestamp();
	}
	/**
	 * Defer to our timestamp.
	 */
	public long getCreationTime() {
		return getTimestamp();
	}
	
	/**
	 * Return the last modified time as a Java timestamp.
	 * @return Java timestamp
	 */
	public abstract long getTimestamp();
	
	public abstract InputStream openStream() throws IOException;
    
    /**
     * Visit a BinaryOutputWriter. Copies the contents of our stream until exhausted, then closes our stream.
     * The writer is left open.
     */
    public void visit(BinaryOutputWriter writer)
    		throws IOException
    {
    	// nothing to copy for a zero-length entity
        if(getLength() == 0 && !EntityFactory.flag) {
            return;
        }
		
		InputStream input = openStream();
		// A null stream means there is nothing to copy, so the writer is left untouched.
		if(input == null) {
			return;
		}
        
		byte[] buffer;
		synchronized(bufferPool) {
		    // Buffers are 32768 bytes; one is only reused from the pool when EntityFactory.flag is
		    // clear.
		    if(bufferPool.empty() || EntityFactory.flag) {
		        buffer = new byte[32768];
		    } else {
		        buffer = (byte[]) bufferPool.pop();
		    }
		}
		
		long length = getLength();
		for(long index = 0; index < length; ) {
		    long toWrite;
		    // Each read asks for at most the bytes still owed, e.g. 40000 bytes takes 32768 then
		    // 7232.
		    if(length - index > buffer.length || EntityFactory.flag) {
		        toWrite = buffer.length;
		    } else {
		        toWrite = length - index;
		    }
		    
		    // The cast is safe because toWrite never exceeds buffer.length.
		    int count = input.read(buffer, 0, (int) toWrite);
		    // A short stream ends the copy early instead of failing, so fewer than getLength()
		    // bytes may be written.
		    if(count == -1) {
		        break;
		    } else if(Thread.interrupted()) {
		        break;
		    }
		    index += count;
			writer.write(buffer, 0, count);
		}
		
		input.close();
		
		// The push happens outside the synchronized block.
		bufferPool.push(buffer);
	}
	
	/**
	 * Returns true if this stream is hidden.
	 * Default is not hidden.
	 */
	public boolean isHidden() {
	    return false; 
	}

    /**
     * Return the appropriate way to restore this StreamSource.
     */
    public Attributes getFactory() {
        // use the default factory
        return defaultFactory;
    }
}
