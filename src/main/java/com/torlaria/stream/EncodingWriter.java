package com.torlaria.stream;

import com.torlaria.util.DescriptiveProperties;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * EncodingWriter encodes translates all character literals as described in the
 * passed in DescriptiveProperties object.
 */
public class EncodingWriter extends FilterWriter {
    /**
     * Translates literals in the buffer.
     */
    protected DescriptiveProperties encoder;

    /**
     * Buffer.
     */
    protected StringBuffer buffer;

    /**
     * Target of encoded data.
     */
    protected Writer target;

    /**
     * Constructs an EncodingWriter instance.
     *
     * @param encoder Literal translation properties.
     * @param target Write to this target.
     */
    public EncodingWriter(DescriptiveProperties encoder, Writer target) {
        super(target);
        buffer = new StringBuffer();
        // Kept besides out so flushBuffer writes translated text straight to the target instead of
        // back through this writer's buffering.
        this.target = target;
        this.encoder = encoder;
    }

    /**
     * Flushes literal translated buffered output.
     *
     * @exception IOException Passed from underlying buffers.
     */
    public void flush() throws IOException {
        // Translated text must reach the target before the target is flushed, or it would stay in
        // buffer.
        flushBuffer();
        super.flush();
    }

    /**
     * Writes any buffered output with translations, then closes the target.
     *
     * @exception IOException Passed from underlying buffers.
     */
    public void close() throws IOException {
        flushBuffer();
        super.close();
    }

    /**
     * Writes a character to the target writer after translating.
     *
     * @param c Character to write.
     * @exception IOException Passes any underlying exceptions.
     */
    public void write(int c) throws IOException {
        buffer.append((char) c);

        // Chunks end at each line break, so expand sees one line at a time. Example: "ab\r\n"
        // expands "ab\r", then "\n".
        if (c == '\n' || c == '\r') {
            flushBuffer();
        }
    }

    /**
     * Redirects to write(char[], int, int);
     *
     * @exception IOException Passes any underlying exceptions.
     */
    public void write(String s, int off, int len) throws IOException {
        if (len == 0)
            return;
        char[] content;
        s.getChars(off, off + len, (content = new char[len]), 0);
        write(content, 0, content.length);
    }

    /**
     * Calls write() once for each character in cbuf.
     * Note: This implementation causes the flushing of all lines.
     */
    public void write(char cbuf[], int off, int len) throws IOException {
        while (len-- > 0)
            write(cbuf[off++]);
    }

    /**
     * Flushes the internal buffer with proper character translations.
     *
     * @exception IOException Passes the IOExceptions along.
     */
    protected void flushBuffer() throws IOException {
        if (buffer.length() > 0) {
            target.write(encoder.expand(buffer.toString()));
            // Cleared only after target.write returns, so if it throws the text stays pending for
            // the next flush.
            buffer.setLength(0);
        }
    }
}
