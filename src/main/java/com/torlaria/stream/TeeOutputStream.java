package com.torlaria.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream writes into multiple streams at once.
 */
public class TeeOutputStream extends OutputStream {

    OutputStream first = null;
    OutputStream second = null;
    boolean secondIsStandardOutput = false;

    /**
     * Make an OutputStream that duplicates all writes into two separate
     * streams.
     * @param first the primary output stream
     * @param second the secondary output stream. If null, writes go to
     * standard output, which close leaves open.
     */
    public TeeOutputStream(OutputStream first, OutputStream second) {
        this.first = first;
        if (second == null) {
            this.second = System.out;
            this.secondIsStandardOutput = true;
        } else {
            this.second = second;
        }
    }

    public void close() throws IOException {
        // flush reaches only first, since second is already flushed on every write.
        flush();
        first.close();
        // Standard output is never closed here.
        if (!secondIsStandardOutput) {
            second.close();
        }
    }

    public void flush() throws IOException {
        first.flush();
    }

    public void write(int b) throws IOException {
        first.write(b);
        second.write(b);
        // second is flushed after every write, so its output shows at once. first is flushed only
        // by flush or close.
        second.flush();
    }

    public void write(byte[] data, int off, int len) throws IOException {
        first.write(data, off, len);
        second.write(data, off, len);
        second.flush();
    }
}
