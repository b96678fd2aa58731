package ixmeza.mac.io;

/**
 * Stand-in for the Mac OS file manager library: this host has none. Conversion of a four
 * character OSType code to a String.
 */
public class MacEscaping
{
	/**
	 * @return the four characters of code, highest byte first: 0x54455854 gives "TEXT"
	 */
	public static String getOSTypeString(int code)
	{
		char[] chars = new char[4];
		for (int i = 0; i < 4; i++)
			chars[i] = (char)((code >>> (24 - 8 * i)) & 0xFF);
		return new String(chars);
	}
}
