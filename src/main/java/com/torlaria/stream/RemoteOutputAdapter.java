package com.torlaria.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A RemoteOutput implementation that forwards writes to a real
 * OutputStream, so that it can be exported over RMI.
 *
 * @see RemoteOutput
 * @see RemoteOutputStream
 */
public class RemoteOutputAdapter implements RemoteOutput {
    /**
     * RemoteOutputStream exports this adapter, so each call here runs on the side that holds the
     * real stream.
     */
    private OutputStream stream;

    /**
     * Adapt an output stream for use over a network connection.
     * @param stream the OutputStream to forward to.
     */
    public RemoteOutputAdapter(OutputStream stream) {
        this.stream = stream;
    }

    /**
     * Close the underlying OutputStream.
     */
    public void close() throws IOException {
        this.stream.close();
    }

    /**
     * Flush the underlying OutputStream.
     */
    public void flush() throws IOException {
        this.stream.flush();
    }

    /**
     * Write a single byte to the underlying OutputStream.
     * @param b the byte to write
     */
    public void write(int b) throws IOException {
        this.stream.write(b);
    }

    /**
     * Write the contents of the given byte buffer to the
     * underlying OutputStream.
     *
     * @param buf the buffer of bytes to write
     */
    public void writeBytes(byte[] buf) throws IOException {
        // Each call is one remote round trip, and the array argument is serialized whole.
        this.stream.write(buf);
    }

    /**
     * Write data from the given byte buffer starting at the specified offset
     * to the underlying OutputStream.
     * @param b the buffer of data to write from.
     * @param offset where to start writing in the buffer.
     * @param len how many bytes to write.
     */
    public void writeRange(byte[] b, int offset, int len) throws IOException {
        // RMI serializes all of b, even when len covers only a small part of it.
        this.stream.write(b, offset, len);
    }
}
