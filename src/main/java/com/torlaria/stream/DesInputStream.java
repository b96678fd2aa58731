package com.torlaria.stream;

import com.torlaria.crypto.DesCipher;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decorates an InputStream with DES encryption.
 * 
 * @see com.torlaria.crypto.DesCipher
 * @see DesOutputStream
 */
public class DesInputStream extends FilterInputStream {
	/**
	 * Reads normal data stream.
	 */
	public final static int MODE_ENCRYPT = 0;

	/**
	 * Reads DES encrypted stream.
	 */
	public final static int MODE_DECRYPT = 1;

	/**
	 * Encrypts/decrypts input stream.
	 */
	private DesCipher cipher;

	/**
	 * MODE_ENCRYPT or MODE_DECRYPT.
	 */
	private int mode;

	/**
	 * Raw bytes of the current 8-byte block as read from in; buffer receives the ciphered result.
	 */
	private byte[] block = new byte[8];

	/**
	 * Local buffer to degaurd against poor read() implementations.
	 */
	protected byte[] buffer;

	/**
	 * The position in the buffer.
	 */
	protected int bufferPos;

	/**
	 * The most recent byte in the buffer read from the underlying
	 * inputStream.
	 */
	protected int bufferLimit;

	/**
	 * Instance of DESInputStream with specified key.
	 * 
	 * @param in
	 *            Input stream to read data from.
	 * @param mode
	 *            MODE_ENCRYPT or MODE_DECRYPT behavior.
	 * @param key
	 *            The encryption key.
	 */
	public DesInputStream(InputStream in, byte[] key, int mode) {
		super(in);
		cipher = new DesCipher(key);
		this.mode = mode;
		buffer = new byte[8];
		bufferPos = bufferLimit = 0;
	}

	/**
	 * Acessor for cipher.
	 * 
	 * @return The cipher.
	 */
	protected DesCipher getCipher() {
		return cipher;
	}

	/**
	 * Reads a single byte from the stream.
	 * 
	 * @return -1 when EOF otherwise a character or byte read.
	 */
	public int read() throws IOException {
		// Refill
		if (bufferPos >= bufferLimit && !fillBuffer())
			return -1;

		byte b = buffer[bufferPos++];
		// Maps the signed byte to 0..255 so a 0xFF byte is not mistaken for end of stream.
		return b < 0 ? 256 + b : (int) b;
	}

	/**
	 * Reads bytes from underlying stream.
	 * 
	 * @param b
	 *            Buffer for bytes read.
	 * @param off
	 *            Offset into the buffer.
	 * @param len
	 *            Maximum number of bytes to read.
	 * @return Number of bytes read.
	 * @exception java.io.IOException
	 *                Passes down an underlying problem.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		int readChar, read = 0;

		while (len-- > 0 && (readChar = read()) != -1) {
			b[off++] = (byte) readChar;
			read++;
		}

		// Returns -1 when nothing was read, also when len is 0.
		return read == 0 ? -1 : read;
	}

	/**
	 * Skip bytes in the stream.
	 * 
	 * @return Number of bytes skipped.
	 */
	public long skip(long skipBytes) throws IOException {
		long skipped;

		for (skipped = 0; skipBytes-- > 0 && read() != -1; skipped++)
			;

		return skipped;
	}

	/**
	 * Returns available bytes in the stream.
	 * 
	 * @return the number of bytes available in the stream.
	 * @exception IOException
	 */
	public int available() throws IOException {
		// Adds the raw count from in, which includes length bytes and cipher blocks not yet
		// processed.
		return bufferPos < bufferLimit ? bufferLimit - bufferPos + super.available() : super.available();
	}

	/**
	 * Mark not supported yet.
	 * 
	 * @see java.io.InputStream#mark
	 */
	public synchronized void mark(int readLimit) {
		System.err.println("DESInputStream.mark not supported");
	}

	/**
	 * Reset not supported yet.
	 * 
	 * @see java.io.InputStream#reset
	 */
	public synchronized void reset() throws IOException {
		throw new IOException("DESInputStream.reset not supported");
	}

	/**
	 * Mark not supported yet.
	 * 
	 * @see java.io.InputStream#markSupported()
	 */
	public boolean markSupported() {
		return false;
	}

	/**
	 * Fills the buffer with data.
	 * 
	 * @return True on success, false at EOF
	 */
	protected boolean fillBuffer() throws IOException, EOFException {
		byte[] results;
		int length;

		// Initialize buffer and position

		bufferPos = 8;
		// Marks the buffer empty before reading, so returning false leaves nothing to serve.
		bufferLimit = 0;
		// The leading byte holds the number of valid bytes in the block.
		if ((length = in.read()) == -1)
			return false;
		// Fill the buffer

		for (int read, toRead; bufferLimit < 8;) {
			// Attempt to fill buffer.

			read = 0;
			toRead = 8 - bufferLimit;
			if (read < toRead) {
				// Loops until all 8 block bytes arrive, since in.read may return fewer; end of
				// stream inside a block throws.
				read = in.read(block, bufferLimit, toRead);
				if (read < 0)
					throw new EOFException("Stream ended inside a DES block");
				if (read > 0)
					bufferLimit += read;
			}
		}

		// Decrypt the data.

		if (mode == MODE_ENCRYPT) {
			// Mode only picks the cipher direction; input is always a length byte followed by an
			// 8-byte block, as DesOutputStream writes it.
			results = cipher.encrypt(block);
		} else {
			results = cipher.decrypt(block);
		}
		// Copy the block to buffer

		System.arraycopy(results, 0, buffer, 0, 8);
		bufferPos = 0;
		// Serves only the first length bytes; the rest is padding. Example: a length byte of 3
		// exposes buffer[0..2].
		bufferLimit = length;

		return true;
	}
}
