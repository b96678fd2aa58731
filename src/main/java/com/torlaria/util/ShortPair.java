/*
 * Holds two shorts compared by value, hashing as x plus y times 1000.
 */
package com.torlaria.util;

class ShortPair {
	short x;
	short y;

	public boolean equals(Object o) {
		if (o instanceof ShortPair) {
			ShortPair s = (ShortPair) o;
			return s.x == x && s.y == y;
		}
		return false;
	}

	public int hashCode() {
		return x + y * 1000;
	}
}
