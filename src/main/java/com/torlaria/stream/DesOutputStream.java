package com.torlaria.stream;

import com.torlaria.crypto.DesCipher;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Outputs a DES ciphered OutputStream.
 *
 * @see com.torlaria.crypto.DesCipher
 * @see DesInputStream
 */
public class DesOutputStream extends FilterOutputStream {
    /**
     * Write normal output stream data.
     */
    public final static int MODE_ENCRYPT = 0;

    /**
     * Writes DES encrypted stream.
     */
    public final static int MODE_DECRYPT = 1;

    /**
     * Cipher.
     */
    private DesCipher cipher;

    /**
     * Mode.
     */
    private int mode;

    /**
     * Block buffers... even number 8;
     */
    protected byte[] block;

    /**
     * Current position in the block.
     */
    protected int bufferPos;

    /**
     * Creates a DES ciphered stream wrapped around a given OutputStream.
     */
    public DesOutputStream(OutputStream out, byte[] key, int mode) {
        super(out);
        cipher = new DesCipher(key);
        block = new byte[8];

        bufferPos = 0;
        this.mode = mode;
    }

    /**
     * Returns the DesCipher in use.
     */
    protected DesCipher getCipher() {
        return (cipher);
    }

    /**
     * Writes a single byte to underlying output stream.
     * 
     * @param b Byte to write.
     */
    public void write(int b) throws IOException {
        // Bytes collect in block; nothing reaches out until 8 are pending or flush is called.
        block[bufferPos++] = (byte) b;

        // Ready to encrypt.

        byte[] results;
        // A full block is written as a count byte of 8 followed by the 8 ciphered bytes, the frame
        // DesInputStream reads.
        if (bufferPos == 8) {
            if (mode == MODE_ENCRYPT)
                results = cipher.encrypt(block);
            else
                results = cipher.decrypt(block);
            // Write buffer length

            out.write(bufferPos);
            out.write(results);
            bufferPos = 0;
        }
    }

    /**
     * Writes bytes to underlying stream.
     *
     * @param b Byte buffer to read from.
     * @param off Offset into buffer to read from.
     * @param len Number of bytes to write from buffer.
     * @exception IOException Passed from underlying objects.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        // Goes byte by byte through write(int) so every path shares the same blocking;
        // FilterOutputStream.write(byte[]) also lands here.
        while (len-- > 0)
            write(b[off++]);
    }

    /**
     * Encrypts/octects remaining in buffer and writes to underlying stream.
     *
     * @exception IOException Passed from underlying objects.
     */
    public void flush() throws IOException {
        // Pad and encrypt some remaining content.

        if (bufferPos > 0) {
            // Each flush with pending bytes emits a full 9-byte frame, so flushing after every
            // byte costs 9 output bytes per input byte.
            byte[] results;

            // Pad the bytes

            for (int i = bufferPos; i < 8; i++)
                block[i] = (byte) 0;
            if (mode == MODE_ENCRYPT)
                results = cipher.encrypt(block);
            else
                results = cipher.decrypt(block);
            // The real count, not 8, lets the reader drop the zero padding. Example: 3 pending
            // bytes write 3, then 8 ciphered bytes.
            out.write(bufferPos);
            out.write(results);
            bufferPos = 0;
        }

        // Flush the real output

        out.flush();
    }
}
