package com.torlaria.stream;

import com.torlaria.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an InputStream of encoded quanta of four characters into bytes.
 */
public class UUEncodeInputStream extends FilterInputStream {
	/**
	 * The decode table.
	 */
	protected static final char[] DECODE_TABLE =
		{ /* 00 */127, /* 01 */127, /* 02 */127, /* 03 */127, /* 04 */127, /* 05 */127, /* 06 */127, /* 07 */127, /* 08 */127, /* 09 */127,
			/* 0a */127, /* 0b */127, /* 0c */127, /* 0d */127, /* 0e */127, /* 0f */127, /* 10 */127, /* 11 */127, /* 12 */127, /* 13 */127,
			/* 14 */127, /* 15 */127, /* 16 */127, /* 17 */127, /* 18 */127, /* 19 */127, /* 1a */127, /* 1b */127, /* 1c */127, /* 1d */127,
			/* 1e */127, /* 1f */127, /* ' ' */127, /* '!' */127, /* '"' */127, /* '#' */127, /* '$' */127, /* '%' */127, /* '&' */127, /* ''' */127,
			/* '(' */127, /* ')' */127, /* '*' */127, /* '+' */62, /* ',' */127, /* '-' */127, /* '.' */127, /* '/' */63, /* '0' */52, /* '1' */53,
			/* '2' */54, /* '3' */55, /* '4' */56, /* '5' */57, /* '6' */58, /* '7' */59, /* '8' */60, /* '9' */61, /* ':' */127, /* ';' */127,
			/* '<' */127, /* '=' */64, /* '>' */127, /* '?' */127, /* '@' */127, /* 'A' */0, /* 'B' */1, /* 'C' */2, /* 'D' */3, /* 'E' */4,
			/* 'F' */5, /* 'G' */6, /* 'H' */7, /* 'I' */8, /* 'J' */9, /* 'K' */10, /* 'L' */11, /* 'M' */12, /* 'N' */13, /* 'O' */14,
			/* 'P' */15, /* 'Q' */16, /* 'R' */17, /* 'S' */18, /* 'T' */19, /* 'U' */20, /* 'V' */21, /* 'W' */22, /* 'X' */23, /* 'Y' */24,
			/* 'Z' */25, /* '[' */127, /* '\' */127, /* ']' */127, /* '^' */127, /* '_' */127, /* '`' */127, /* 'a' */26, /* 'b' */27, /* 'c' */28,
			/* 'd' */29, /* 'e' */30, /* 'f' */31, /* 'g' */32, /* 'h' */33, /* 'i' */34, /* 'j' */35, /* 'k' */36, /* 'l' */37, /* 'm' */38,
			/* 'n' */39, /* 'o' */40, /* 'p' */41, /* 'q' */42, /* 'r' */43, /* 's' */44, /* 't' */45, /* 'u' */46, /* 'v' */47, /* 'w' */48,
			/* 'x' */49, /* 'y' */50, /* 'z' */51, /* '{' */127, /* '|' */127, /* '}' */127, /* '~' */127, /* 7f */127, /* 80 */127, /* 81 */127,
			/* 82 */127, /* 83 */127, /* 84 */127, /* 85 */127, /* 86 */127, /* 87 */127, /* 88 */127, /* 89 */127, /* 8a */127, /* 8b */127,
			/* 8c */127, /* 8d */127, /* 8e */127, /* 8f */127, /* 90 */127, /* 91 */127, /* 92 */127, /* 93 */127, /* 94 */127, /* 95 */127,
			/* 96 */127, /* 97 */127, /* 98 */127, /* 99 */127, /* 9a */127, /* 9b */127, /* 9c */127, /* 9d */127, /* 9e */127, /* 9f */127,
			/* a0 */127, /* a1 */127, /* a2 */127, /* a3 */127, /* a4 */127, /* a5 */127, /* a6 */127, /* a7 */127, /* a8 */127, /* a9 */127,
			/* aa */127, /* ab */127, /* ac */127, /* ad */127, /* ae */127, /* af */127, /* b0 */127, /* b1 */127, /* b2 */127, /* b3 */127,
			/* b4 */127, /* b5 */127, /* b6 */127, /* b7 */127, /* b8 */127, /* b9 */127, /* ba */127, /* bb */127, /* bc */127, /* bd */127,
			/* be */127, /* bf */127, /* c0 */127, /* c1 */127, /* c2 */127, /* c3 */127, /* c4 */127, /* c5 */127, /* c6 */127, /* c7 */127,
			/* c8 */127, /* c9 */127, /* ca */127, /* cb */127, /* cc */127, /* cd */127, /* ce */127, /* cf */127, /* d0 */127, /* d1 */127,
			/* d2 */127, /* d3 */127, /* d4 */127, /* d5 */127, /* d6 */127, /* d7 */127, /* d8 */127, /* d9 */127, /* da */127, /* db */127,
			/* dc */127, /* dd */127, /* de */127, /* df */127, /* e0 */127, /* e1 */127, /* e2 */127, /* e3 */127, /* e4 */127, /* e5 */127,
			/* e6 */127, /* e7 */127, /* e8 */127, /* e9 */127, /* ea */127, /* eb */127, /* ec */127, /* ed */127, /* ee */127, /* ef */127,
			/* f0 */127, /* f1 */127, /* f2 */127, /* f3 */127, /* f4 */127, /* f5 */127, /* f6 */127, /* f7 */127, /* f8 */127, /* f9 */127,
			/* fa */127, /* fb */127, /* fc */127, /* fd */127, /* fe */127, /* ff */127, };

	/**
	 * Buffer for decoded bytes. 3 bytes at time.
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
	 * Set to true when all the data is read.
	 */
	protected boolean eof;

	/**
	 * Creates a decoding stream around the given input stream.
	 * 
	 * @param in
	 *            Input stream to read from.
	 */
	public UUEncodeInputStream(InputStream in) {
		super(in);
		// Holds at most 3 decoded bytes, the output of one 4-character quantum.
		buffer = new byte[3];
		bufferPos = 0;
		bufferLimit = bufferPos;
		eof = false;
	}

	/**
	 * Returns the availale bytes in the stream.
	 * 
	 * @return Number of decoded bytes available.
	 */
	public int available() throws IOException {
		// super.available counts encoded characters still in in, not decoded bytes.
		return bufferPos < bufferLimit ? bufferLimit - bufferPos + super.available() : super.available();
	}

	/**
	 * Fill the internal buffer.
	 * 
	 * @return True where there are bytes to read. <code>False<code> if EOF.
	 * @exception EOFException Premature EOF.
	 */
	protected boolean fillBuffer() throws IOException, EOFException {
		// Once eof is set, the underlying stream is not read again.
		if (eof)
			return false;

		bufferLimit = bufferPos = 0;
		int b = 0;
		byte[] quantum = new byte[4];

		// Store one quantum of encoded bytes, skipping characters outside the table.

		while (b < 4) {
			int c = in.read();
			if (c == -1) {
				// End of stream at a quantum boundary is a clean end; inside a quantum it is an
				// error.
				if (b > 0)
					throw new EOFException("Missing uuencode data");

				eof = true;
				return false;
			}
			// in.read yields 0..255, matching the 256 table entries. Entries of 127, such as line
			// breaks and spaces, are skipped without counting toward the quantum.
			if (DECODE_TABLE[c] == 127)
				continue;
			// Padding marks the rest of the quantum as empty.
			if (c == '=') {
				// Fills this and all later slots with 127; b ends past 4, so no more characters
				// are read for this quantum.
				while (b < 4)
					quantum[b++] = 127;
			} else
				quantum[b] = (byte) DECODE_TABLE[c];
			b++;
		}

		// Decode one quantum of decoded bytes.

		if (quantum[0] != 127) {
			// Each quantum holds four 6-bit values; the byte cast keeps the low 8 bits of each
			// shift. Example: values 19, 22, 5, 46 give bytes 77, 97, 110.
			buffer[bufferLimit++] = (byte) ((quantum[0] << 2) | (quantum[1] >> 4));
			// Padding in slot 2 leaves one byte; padding only in slot 3 leaves two.
			if (quantum[2] == 127)
				return true;

			buffer[bufferLimit++] = (byte) ((quantum[1] << 4) | (quantum[2] >> 2));
			if (quantum[3] == 127)
				return true;

			buffer[bufferLimit++] = (byte) ((quantum[2] << 6) | quantum[3]);

			return true;
		}

		// A quantum that starts with '=' ends decoding. With two padding characters the second one
		// opens a new quantum, so decoding stops right there.
		eof = true;
		return false;
	}

	/**
	 * Static convenience method for decoding encoded strings.
	 * 
	 * @param inputStr
	 *            The string to decode.
	 *@return The decoded bytes, or null on error.
	 */
	public static byte[] decode(String inputStr) {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// getBytes uses the platform default charset.
			StreamUtils.copy(new UUEncodeInputStream(new ByteArrayInputStream(inputStr.getBytes())), output);

			return output.toByteArray();
		} catch (Exception e) {
			// Any failure, including truncated input or a null string, yields null rather than
			// partial bytes.
			return null;
		}
	}

	/**
	 * Mark not supported yet.
	 * 
	 * @see java.io.InputStream#mark
	 */
	public synchronized void mark(int readLimit) {
		// Only prints a notice; no position is recorded, and markSupported reports false.
		System.err.println("UUEncodeInputStream.mark not supported");
	}

	/**
	 * Mark not support yet.
	 * 
	 * @see java.io.InputStream#markSupported()
	 */
	public boolean markSupported() {
		return (false);
	}

	/**
	 * Reads a single decoded byte.
	 */
	public int read() throws IOException {
		if (bufferPos >= bufferLimit)
			if (!fillBuffer())
				return -1;

		byte b = buffer[bufferPos++];
		// Unsigned 0..255, so a 0xFF byte is not mistaken for end of stream.
		return b < 0 ? 256 + b : (int) b;
	}

	/**
	 * Reads arbitrary amount of decoded bytes from the stream.
	 * 
	 * @param b
	 *            Buffer to read bytes into.
	 * @param off
	 *            Offset into the buffer.
	 * @param len
	 *            The maximum number of bytes to read.
	 * @return The number of bytes read
	 * @exception IOException
	 *                Relays errors from underlying stream.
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

	public synchronized void reset() throws IOException {
		throw new IOException("UUEncodeInputStream.mark not supported");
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
}
