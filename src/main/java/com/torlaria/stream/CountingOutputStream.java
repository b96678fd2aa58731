package com.torlaria.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that counts bytes.
 *
 * @see OutputStream
 * @see FilterOutputStream
 */
public class CountingOutputStream extends FilterOutputStream {
    /**
     * Count of bytes written.
     */
    protected long count;

    /**
     * Creates an output stream around out that counts bytes written.
     *
     * @param out Stream to write bytes.
     */
    public CountingOutputStream(OutputStream out) {
        super(out);
        // Starts the count at zero; resetCount can restart it later without touching the wrapped
        // stream.
        resetCount();
    }

    /**
     * Returns the number of bytes written since the last reset otr instantiation.
     *
     * @return The number of bytes written.
     */
    public long getCount() {
        return (count);
    }

    /**
     * Resets the count.
     */
    public void resetCount() {
        count = 0;
    }

    /**
     * Writes a byte to out and increments count.
     *
     * @param b A byte.
     */
    public void write(int b) throws IOException {
        out.write(b);
        count++;
    }

    /**
     * Writes bytes to out and adds b.length to count.
     *
     * @param b Buffer of bytes.
     */
    public void write(byte[] b) throws IOException {
        // Writes to out directly, because FilterOutputStream.write(byte[]) would go through the
        // three-argument write below and count the bytes twice.
        out.write(b);
        count += b.length;
    }

    /**
     * Writes bytes to out and adds len to count.
     *
     * @param b Buffer of bytes.
     * @param off offset
     * @param len Number of bytes.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        // The count grows only after out.write returns, so a write that throws adds nothing.
        out.write(b, off, len);
        count += len;
    }
}
