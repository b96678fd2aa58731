package com.torlaria.stream;

import java.util.Base64;

/**
 * Encodes bytes as Base64 text with '=' padding, the form UUEncodeInputStream decodes.
 */
public class Base64Encoder {
	public static String encode(byte[] data) {
		// Empty input gives an empty string, and the output has no line breaks.
		return Base64.getEncoder().encodeToString(data);
	}
}
