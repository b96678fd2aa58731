package com.torlaria.util;

/**
 * CRC-16/CCITT (polynomial 0x1021, initial value 0) as BinHex and MacBinary use it.
 * <p>
 * A positive mode (BinHex: <code>new CRC(16)</code>) computes the augmented form: the data
 * bits are shifted through the register, so the caller feeds two zero bytes before reading the
 * checksum. A negative mode (MacBinary II: <code>new CRC(-2)</code>) computes the direct form
 * (XMODEM), whose value is the checksum as it stands. Both give 0x31C3 for "123456789" (the
 * augmented one after the two zero bytes).
 */
public class CRC
{
	private final boolean augmented;
	private int value;

	public CRC(int mode)
	{
		// Zero counts with the negative modes: only a mode above zero picks the augmented form.
		augmented = mode > 0;
	}

	/** Adds the low 8 bits of b. */
	public void update(int b)
	{
		if (augmented) {
			for (int bit = 7; bit >= 0; bit--) {
				boolean carry = (value & 0x8000) != 0;
				// The next data bit enters at the bottom as the top bit leaves, and the polynomial
				// is applied when a 1 left.
				value = ((value << 1) | ((b >> bit) & 1)) & 0xFFFF;
				if (carry)
					value ^= 0x1021;
			}
		} else {
			// The byte goes into the top 8 bits, and each bit is then shifted out against the
			// polynomial.
			value ^= (b & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++)
				value = ((value & 0x8000) != 0 ? (value << 1) ^ 0x1021 : value << 1) & 0xFFFF;
		}
	}

	public void updateByte(byte b)
	{
		update(b & 0xFF);
	}

	public long updateAll(byte[] buf)
	{
		return updateAll(buf, 0, buf.length);
	}

	/** Adds len bytes of buf from off and returns the current value. */
	public long updateAll(byte[] buf, int off, int len)
	{
		for (int i = off; i < off + len; i++)
			update(buf[i] & 0xFF);
		// value stays within 16 bits, so the result is 0 to 0xFFFF.
		return value;
	}

	public long getValue()
	{
		return value;
	}
}
