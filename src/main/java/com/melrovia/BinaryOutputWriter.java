/*
 * Writes fixed-width binary fields to the wrapped stream. It handles single bytes, 16- and 32-bit
 * numbers in little-endian, big-endian or both orders, strings in a few encodings with space or
 * null padding, runs of one repeated byte, and date/time fields that end in a time-zone octet.
 * Every multi-byte number is assembled in the per-instance buffer before one write, and the date
 * methods share one Calendar and one SimpleDateFormat. Repeated-byte runs come from a 512-byte
 * block that is cached per value and shared by all instances.
 */
package com.melrovia;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

public class BinaryOutputWriter extends FilterOutputStream {
	/**
	 * Scratch space for the number writers; each call overwrites bytes 0-3 and writes them out
	 * before returning.
	 */
	byte[] buffer = new byte[4];
	/**
	 * Set by the constructor and only read back by getLength; no write method consults it.
	 */
	int length;
	/**
	 * Maps the int passed to writeRepeatedBytes to a 512-byte array filled with its low byte; it
	 * gains one entry per distinct int value and is never cleared.
	 */
	private static final Hashtable cache = new Hashtable();
	
	public BinaryOutputWriter(OutputStream ostream, int length) {
		// super runs before the null check, so a null stream is rejected with
		// IllegalArgumentException only after the filter is built.
		super(ostream);
		if (ostream == null) {
			throw new IllegalArgumentException("Must have a valid OutputStream");
		}
		this.length = length; 
	}
	
	public void writeRepeated(int b, int reps) throws IOException {
		writeRepeatedBytes(b, reps);
	}
	
	/**
	 * Writes reps copies of the low byte of b in chunks of at most 512 from the cached block, so
	 * reps 1100 gives writes of 512, 512 and 76; reps below 1 writes nothing.
	 */
	public void writeRepeatedBytes(int b, long reps) throws IOException {
		if (reps < 1) {
			return;
		}
		final Integer intR = new Integer(b);
		byte[] src = (byte[]) cache.get(intR);
		if (src == null) {
			src = new byte[512];
			cache.put(intR, src);
			for (int i = 0 ; i < src.length ; i++) {
				src[i] = (byte) b;
			}
		}
		while (reps > 0) {
			if (reps >= src.length) {
				out.write(src);
				reps -= src.length;
			} else {
				out.write(src, 0, (int) reps);
				reps = 0;
			}
		}
	}
	
	/**
	 * Keeps the low 8 bits of each char, one byte per char, so the result length equals the string
	 * length; null gives null.
	 */
	private static byte[] toLatin1Bytes(String str) {
		if (str == null) {
			return null;
		}
		final byte[] result = new byte[str.length()];
		for (int i = 0 ; i < result.length ; i++) {
			result[i] = (byte) (str.charAt(i) & 0xFF);
		}
		return result;
	}

	public int getLength() {
		return length;
	}

	protected static final String asciiName = "ASCII";
	
	public static int asciiLength(String str) {
		return encodedLength(str, asciiName);
	}
	
	/**
	 * Predicts the byte count that writeEncoded produces with maxLen -1: char count for null or
	 * "ASCII", two per char for "Unicode", otherwise the real encoded length; an unknown encoding
	 * name falls back to the char count.
	 */
	public static int encodedLength(String str, String encoding) {
		try {
			if (encoding == null || encoding.equals(asciiName)) {
				return str.length();
			} else if (encoding.equals("Unicode")) {
				return str.length() * 2;
			} else {
				return str.getBytes(encoding).length;
			}
		} catch (UnsupportedEncodingException e) {
			//Not very likely
			return str.length();
		}
	}

	public void write(int b) throws IOException {
		out.write(b);
	}
	
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}
	
	public void writeByte(int i) throws IOException {
		out.write((byte) i);
	}

	public void writeOctet(int i) throws IOException {
		out.write((byte) i);
	}
	
	/**
	 * Writes the low 16 bits with the low byte first, so 0x1234 becomes 34 12.
	 */
	public void writeShortLE(int i) throws IOException {
		buffer[0] = (byte) (i & 0xFF);
		buffer[1] = (byte) ((i >> 8) & 0xFF);
		out.write(buffer, 0, 2);
	}

	public void writeShortBE(int i) throws IOException {
		buffer[0] = (byte) ((i >> 8) & 0xFF);
		buffer[1] = (byte) (i & 0xFF);
		out.write(buffer, 0, 2);
	}
	
	/**
	 * Emits four bytes, so 0x1234 becomes 34 12 12 34.
	 */
	public void writeShortBoth(int i) throws IOException {
		writeShortLE(i);
		writeShortBE(i);
	}

	public void writeIntLE(int i) throws IOException {
		buffer[0] = (byte) (i & 0xFF);
		buffer[1] = (byte) ((i >> 8) & 0xFF);
		buffer[2] = (byte) ((i >> 16) & 0xFF);
		buffer[3] = (byte) ((i >> 24) & 0xFF);
		out.write(buffer, 0, 4);
	}
	/**
	 * Only the low 32 bits of i reach the stream, as four bytes in the same order as writeIntLE.
	 */
	public void writeLongLE(long i) throws IOException {
		buffer[0] = (byte) (i & 0xFF);
		buffer[1] = (byte) ((i >> 8) & 0xFF);
		buffer[2] = (byte) ((i >> 16) & 0xFF);
		buffer[3] = (byte) ((i >> 24) & 0xFF);
		out.write(buffer, 0, 4);
	}
	public void writeIntBE(int i) throws IOException {
		buffer[0] = (byte) ((i >> 24) & 0xFF);
		buffer[1] = (byte) ((i >> 16) & 0xFF);
		buffer[2] = (byte) ((i >> 8) & 0xFF);
		buffer[3] = (byte) (i & 0xFF);
		out.write(buffer, 0, 4);
	}
	/**
	 * Like writeIntBE, it writes the low 32 bits of i as four bytes.
	 */
	public void writeLongBE(long i) throws IOException {
		buffer[0] = (byte) ((i >> 24) & 0xFF);
		buffer[1] = (byte) ((i >> 16) & 0xFF);
		buffer[2] = (byte) ((i >> 8) & 0xFF);
		buffer[3] = (byte) (i & 0xFF);
		out.write(buffer, 0, 4);
	}
	public void writeIntBoth(int i) throws IOException {
		writeIntLE(i);
		writeIntBE(i);
	}
	
	public void writeLongBoth(long i) throws IOException {
		writeLongLE(i);
		writeLongBE(i);
	}

	/**
	 * Always writes exactly length bytes, truncating or padding with spaces, so "AB" at length 5
	 * gives 41 42 20 20 20.
	 */
	public void writeFixedAscii(String str, final int length) throws IOException {
		final byte[] bytes = toLatin1Bytes(str);
		if (bytes.length >= length) {
			out.write(bytes, 0, length);
		} else {
			out.write(bytes, 0, bytes.length);
			writeRepeated(32, length - bytes.length);
		}
	}

	public void writeFixedString(String str, String encoding, final int length) throws IOException {
		// Space-pads in steps of 20 chars until at least length chars are present, then
		// writeEncoded cuts the output to length bytes; "AB" at length 5 grows to 22 chars, of
		// which 5 bytes are written in ASCII.
		if (str.length() < length) {
			final StringBuffer buf = new StringBuffer(str);
			while (buf.length() < length) {
				buf.append("                    ");
			}
			str = buf.toString();
		}
		writeEncoded(str, encoding, length);
	}
	
	private Calendar calendar = Calendar.getInstance();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	public void writeDate(long time) throws IOException {
		writeDateTime(time, true);
	}

	/**
	 * Writes 14 ASCII digits for the default time zone, two '0' characters, then one zone octet,
	 * 17 bytes in all; without the zone the last byte is 0.
	 */
	public void writeDateTime(long time, boolean writeZone) throws IOException {
		writeAscii(dateFormat.format(new Date(time)));
		writeByte('0');
		writeByte('0');
		if (writeZone) {
			// calendar and dateFormat belong to this instance, like buffer, so one instance must
			// not be used from several threads at once.
			calendar.setTime(new Date(time));
			writeTimeZone(calendar);
		} else {
			writeOctet(0);
		}
	}

	public void writeTime(long time) throws IOException {
		writeTimeOfDay(time, true);
	}

	/**
	 * Writes seven bytes: year minus 1900 (2024 gives 124), month 1-12, day, hour, minute, second,
	 * then the zone octet or 0.
	 */
	public void writeTimeOfDay(long time, boolean writeZone) throws IOException {
		calendar.setTime(new Date(time));
		writeByte((int) (calendar.get(Calendar.YEAR) - 1900));
		writeByte((int) (calendar.get(Calendar.MONTH) + 1));
		writeByte((int) (calendar.get(Calendar.DATE)));
		writeByte((int) (calendar.get(Calendar.HOUR_OF_DAY)));
		writeByte((int) (calendar.get(Calendar.MINUTE)));
		writeByte((int) (calendar.get(Calendar.SECOND)));
		if (writeZone) {
			writeTimeZone(calendar);
		} else {
			writeOctet(0);
		}
	}
	
	public void writeAscii(String str) throws IOException {
		writeString(str, asciiName);
	}

	public void writeString(String str, String encoding) throws IOException {
		writeEncoded(str, encoding, -1);
	}
	
	/**
	 * @param str string to write
	 * @param encoding encoding of string
	 * @param maxLen maximum length to be written. When the length is reached,
	 * 		the method will stop writing, so that nulls can be padded.
	 * 		If it is -1, then no written data will be truncated 
	 * @throws IOException if the encoding is not supported
	 */
	public void writeEncoded(String str, String encoding, int maxLen) throws IOException {
		// An empty string writes nothing, even when maxLen asks for a fixed width.
		if (str.length() == 0) {
			return;
		}
		try {
			String realEncoding = encoding;
			if (realEncoding == null) {
				realEncoding = asciiName;
			}
			// "Unicode" writes each char as two bytes, high byte first, with no byte-order mark,
			// and maxLen counts bytes.
			if (realEncoding.equals("Unicode")) {
				final char[] chars = str.toCharArray();
				for (int i = 0 ; i < chars.length ; i++) {
					int tmpchar;
					// With maxLen 5 and "ABC" this writes 00 41 00 42, leaving maxLen 1, so the
					// third char becomes a single 0 byte and the method returns.
					if (maxLen == -1 || maxLen >= 2) {//if unlimited or still has 2 spaces
						tmpchar = (int) (chars[i]);
					} else if (maxLen == 1) {
						writeByte(0);//1 empty space only can be a null
						return;
					} else {//no space
						return;
					}
					writeByte((byte) ((tmpchar >>> 8) & 0xFF)); 
					writeByte((byte) (tmpchar & 0xFF));
					if (maxLen != -1) {
						maxLen -= 2;
					}
				}
			} else if (realEncoding.equals(asciiName)) {
				final char[] chars = str.toCharArray();
				for (int i = 0 ; i < chars.length ; i++) {
					int tmpchar;
					if (maxLen == -1 || maxLen >= 1) {//if unlimited or still has 1 spaces
						tmpchar = (int) (chars[i]);
					} else {//no space
						return;
					}
					writeByte((byte) (tmpchar & 0xFF));
					if (maxLen != -1) {
						maxLen -= 1;
					}
				}
			} else {
				final byte[] bytes = str.getBytes(realEncoding);
				// In this branch the output is cut to maxLen and then padded with zero bytes, so
				// "AB" in UTF-8 with maxLen 4 gives 41 42 00 00.
				final int lengthToWrite = maxLen == -1 ? bytes.length : Math.min(bytes.length, maxLen);
				out.write(bytes, 0, lengthToWrite);
				if (maxLen != -1) {
					writeRepeated(0, maxLen - lengthToWrite);
				}
			}
		} catch (UnsupportedEncodingException e) {
			// An unknown encoding name surfaces as an IOException carrying the original
			// exception's text.
			throw new IOException(e.toString());
		}
	}
	
	protected void writeTimeZone(final Calendar calendar) throws IOException {		
		// ZONE_OFFSET is in milliseconds and excludes daylight saving, so dividing by 900000 gives
		// 15-minute units: UTC+5:30 gives 22, and UTC-5 gives -20, which is written as 0xEC.
		final byte zone = (byte) (calendar.get(Calendar.ZONE_OFFSET) / (60  * 1000 * 15));//15 minutes as a block
		writeOctet(zone);		
	}
}
