/*
 * Walks a ByteArrayStore from index 0 up to its wordCount and decodes each stored byte array as a
 * String using the platform default charset.
 */
package com.torlaria.indexer;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class ByteArrayEnumeration implements Enumeration {
	private final ByteArrayStore source;
	int index;

	ByteArrayEnumeration(final ByteArrayStore source) {
		this.source=source;
		this.index=0;
	}

	public boolean hasMoreElements() {
		return this.index < this.source.wordCount;
	}

	public Object nextElement() throws NoSuchElementException {
		try {
			byte[] b=(byte[]) this.source.getElement(this.index++);
			return new String(b);
		} catch (Exception ae) {
			throw new NoSuchElementException();
		}
	}
}
