/*
 * Accepts and discards every byte written, for callers that need an OutputStream but want no
 * output.
 */
package com.torlaria.stream;

import java.io.OutputStream;

public class NullOutputStream
	extends OutputStream {
	public void write(int b) {
	}
	
	public void write(byte[] buffer, int offset, int length) {
	}
}
