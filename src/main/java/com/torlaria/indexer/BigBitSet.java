/*
 * Holds a set of non-negative bit indices in an immutable BigInteger, so setBit reassigns the
 * field. Intersect, difference and union each return a new instance built from bitwise and,
 * and-not and or, and leave both operands unchanged.
 */
package com.torlaria.indexer;

import java.math.BigInteger;

/**
* A large bitset which supports union, intersection, and subtraction.
*/
public final class BigBitSet implements SetOperations {

	protected BigInteger bits;
	
	/**
	 * Constructs a new BigBitSet.
	 */
	public BigBitSet() {
		this.bits = BigInteger.valueOf(0L);
	}

	protected BigBitSet(BigInteger bigint) {
		bits = bigint;
	}

	public boolean isSet(int bit) {
		return bits.testBit(bit);
	}

	public void setBit(int bit) {
		bits = bits.setBit(bit);
	}

	public Object intersect(Object value) {
		return new BigBitSet(bits.and(((BigBitSet) value).bits));
	}

	public Object difference(Object value) {
		// Keeps the bits set here and clear in the argument: 0b1101 minus 0b0101 gives 0b1000.
		return new BigBitSet(bits.and(((BigBitSet)value).bits.not()));
	}
    
	public Object union(Object value) {
		return new BigBitSet(bits.or(((BigBitSet) value).bits));
	}
 }
