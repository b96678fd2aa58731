package com.torlaria.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * A InputStreamRemote implementation that forwards reads to a real
 * InputStream, so that it can be exported over RMI.
 *
 * @see InputStreamRemote
 */
public class InputStreamRemoteAdapter implements InputStreamRemote {
    /**
     * Every call forwards to this stream with no state of its own, so mark and reset positions are
     * those of the wrapped stream.
     */
    private InputStream stream;

    /**
     * Wrap an input stream and prepare it for shipping over a network
     * connection.
     * @param stream the InputStream to forward to.
     */
    public InputStreamRemoteAdapter(InputStream stream) {
        this.stream = stream;
    }

    /**
     * Return the available operation on the underlying stream.
     * @return an estimate of the number of bytes not yet read.
     */
    public int available() throws IOException {
        return  (this.stream.available());
    }

    /**
     * Close the underlying input stream.
     */
    public void close() throws IOException {
        this.stream.close();
    }

    /**
     * Set a mark point in the underlying input stream.
     * @param bytes the mark limit for the underlying stream
     */
    public synchronized void mark(int bytes) {
        // mark and reset hold this adapter's lock, but the read methods do not take it.
        this.stream.mark(bytes);
    }

    /**
     * Return whether the underlying input stream support the mark
     * method. Basically, this specifies whether reset can do
     * anything useful.
     * @return whether the underlying input stream supports mark().
     */
    public boolean markSupported() {
        return  (this.stream.markSupported());
    }

    /**
     * Read the next byte from the underlying stream.
     * @return the byte read.
     */
    public int read() throws IOException {
        return  (this.stream.read());
    }

    /**
     * Read as much data as can be read into a buffer.
     * @param buf the buffer to read into.
     * @return how many bytes were read.
     */
    public int readInto(byte[] buf) throws IOException {
        // Returns -1 at end of stream and may fill less than the whole buffer.
        return  (this.stream.read(buf));
    }

    /**
     * Read a fixed length of data into a given buffer at a given offset.
     * @param buf the buffer to read into.
     * @param offset the buffer offset to read from
     * @param len the length to read.
     * @return how many bytes were actually read.
     */
    public int readIntoRange(byte[] buf, int offset, int len) throws IOException {
        // offset is where the bytes are stored in buf. Returns -1 at end of stream and 0 when len
        // is 0.
        return  (this.stream.read(buf, offset, len));
    }

    /**
     * Rewind to the last marked point.
     */
    public synchronized void reset() throws IOException {
        this.stream.reset();
    }

    /**
     * Skip a given number of input characters.
     * @param chars how many characters to skip.
     * @return how many characters were really skipped.
     */
    public long skip(long chars) throws IOException {
        // Counts bytes of the wrapped stream and may skip fewer than asked, including none at end
        // of stream.
        return  (this.stream.skip(chars));
    }
}
