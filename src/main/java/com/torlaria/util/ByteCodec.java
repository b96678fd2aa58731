package com.torlaria.util;

/**
 * Codec of values to/from byte arrays. The name codec is a shortened form of coder/decoder.
 */
public class ByteCodec
{
	/**
	 * Stores an integer as two network (big endian byte order) bytes in a
	 * byte array.
	 */
	public static void putShort(final int value, final byte[] buf, final int offset)
	{
		// Only the low 16 bits are stored, so 0x12345 is written as 0x23, 0x45. The caller must
		// leave room for offset+1.
		buf[offset + ZERO] = (byte) ((value >>> 8) & 0xFF);
		buf[offset + ONE ] = (byte) ((value      ) & 0xFF);
	}
	
	/**
	 * Reads a 2 byte network (big endian byte order) value from the given byte array,
	 * and returns it as an integer.
	 */
	public static int getShort(final byte[] buf, final int offset)
	{
		int     z = toUnsigned(buf[offset + ZERO]),
			    o = toUnsigned(buf[offset + ONE ]);
			
		// For bytes 0x12, 0x34 this gives 0x1234 (4660). The result is always in 0..65535.
		int     v =
								( z << 8)
			                    | o;
		
		return (int)v;
	}
	
	/**
	 * Stores an integer as four network (big endian byte order) bytes
	 * in a byte array.
	 */
	public static void putInt(final int value, final byte[] buf, final int offset)
	{
		buf[offset + ZERO] = (byte)((value >>> 24) & 0xFF);
		buf[offset + ONE ] = (byte)((value >>> 16) & 0xFF);
		buf[offset + 2   ] = (byte)((value >>>  8) & 0xFF);
		buf[offset + 3   ] = (byte)((value       ) & 0xFF);
	}
	
	/**
	 * Stores the low four bytes of a long integer as network (big endian byte order)
	 * bytes in a byte array.
	 */
	public static void putLong(final long value, final byte[] buf, final int offset)
	{
		// Only the low 32 bits are stored. Values in 0..2^32-1 round-trip through getInt.
		buf[offset + ZERO] = (byte)((value >>> 24) & 0xFF);
		buf[offset + ONE ] = (byte)((value >>> 16) & 0xFF);
		buf[offset + 2   ] = (byte)((value >>>  8) & 0xFF);
		buf[offset + 3   ] = (byte)((value       ) & 0xFF);
	}

	/**
	 * Reads a 4 byte network (big endian byte order) value from the given byte array,
	 * and returns it as an unsigned long.
	 */
	public static long getInt(final byte[] buf, final int offset)
	{
		// Each byte is widened to long before shifting, so w << 24 cannot turn negative. FF FF FF
		// FF reads back as 4294967295, not -1.
		long     w  = (long)toUnsigned(buf[offset + ZERO]),
			     x  = (long)toUnsigned(buf[offset + ONE ]),
			     y  = (long)toUnsigned(buf[offset + 2   ]),
			     z  = (long)toUnsigned(buf[offset + 3   ]);

		return  // byte order for inter-network (big endian)
			                    ( w << 24)
			                    | (x << 16)
			                    | (y <<  8)
			                    | z;
	}
	
	public final static int toUnsigned(final byte b)
	{
		// Maps -128..-1 to 128..255, so -1 becomes 255. Without this, sign extension would spread
		// ones into the upper bits when bytes are combined.
		return (int)(b < 0 ? ( 256 + ((int)b) ) : ( (int)b ) );
	}

	// little endian byte sequences //
	
	/**
	 * Stores an integer as two little endian bytes in a
	 * byte array.
	 */
	public static void putShortLE(final int value, final byte[] buf, final int offset)
	{
		buf[offset + ZERO] = (byte) ((value       ) & 0xFF);
		buf[offset + ONE ] = (byte) ((value >>> 8) & 0xFF);
	}
	
	/**
	 * Reads a 2 byte little endian value from the given byte array,
	 * and returns it as an integer.
	 */
	public static int getShortLE(final byte[] buf, final int offset)
	{
		int     z = toUnsigned(buf[offset + ZERO]),
			    o = toUnsigned(buf[offset + ONE ]);
			
		int     v =
			                      ( o << 8)
			                    | z;
		
		return (int)v;
	}
	
	/**
	 * Stores an integer as little endian byte sequence
	 * in a byte array.
	 */
	public static void putIntLE(final int value, final byte[] buf, final int offset)
	{
		// 0x01020304 is stored as 04 03 02 01. The caller must leave room for offset+3.
		buf[offset + ZERO] = (byte)((value      ) & 0xFF);
		buf[offset + ONE ] = (byte)((value >>> 8 ) & 0xFF);
		buf[offset + 2   ] = (byte)((value >>> 16 ) & 0xFF);
		buf[offset + 3   ] = (byte)((value >>> 24 ) & 0xFF);
	}
	
	/**
	 * Stores the low four bytes of a long integer as little endian byte sequence
	 * in a byte array.
	 */
	public static void putLongLE(final long value, final byte[] buf, final int offset)
	{
		buf[offset + ZERO] = (byte)((value       ) & 0xFF);
		buf[offset + ONE ] = (byte)((value >>>  8) & 0xFF);
		buf[offset + 2   ] = (byte)((value >>> 16) & 0xFF);
		buf[offset + 3   ] = (byte)((value >>> 24) & 0xFF);
	}
	
	/**
	 * Reads a 4 byte little endian byte sequence from the given byte array,
	 * and returns it as an unsigned long.
	 */
	public static long getIntLE(final byte[] buf, final int offset)
	{
		long     w  = (long)toUnsigned(buf[offset + ZERO]),
			     x  = (long)toUnsigned(buf[offset + ONE ]),
			     y  = (long)toUnsigned(buf[offset + 2   ]),
			     z  = (long)toUnsigned(buf[offset + 3   ]);

		// The first byte in the array is the least significant.
		return  // byte order for little-endian
			                    ( z << 24)
			                    | (y << 16)
			                    | (x <<  8)
			                    | w;
	}

	/**
	 * Offsets within a value, used by every put and get method here.
	 */
	public static final int ZERO = 0, ONE = 1;
}
