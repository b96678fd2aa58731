/*
 * Encrypts and decrypts one 8-byte block at a time with sixteen Feistel rounds keyed by sixteen
 * subkeys. transform runs from the constructor and turns the key into those subkeys in subKeys,
 * which encrypt and decrypt then read. Both directions follow one path: the bytes become a
 * big-endian long, then the initial permutation, sixteen feistelRound calls (decrypt walks subKeys
 * backwards), a swap of the two halves and the final permutation, before the bytes are written
 * into the shared block field. The bit tables count bits from the most significant end, so entry 0
 * names bit 63.
 */
package com.torlaria.crypto;

/**
 * This is a simple implementation of the des cipher.
 */
public final class DesCipher implements Cipher {
	// The initial permutation table
	private final static int[] ipTable = {57, 49, 41, 33, 25, 17, 9, 1, 59, 51, 43, 35, 27, 19, 11, 3, 61, 53, 45, 37, 29, 21, 13, 5, 63, 55, 47, 39, 31, 23, 15, 7, 56, 48, 40, 32, 24, 16, 8, 0, 58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4, 62, 54, 46, 38, 30, 22, 14, 6};
	// The final permutation table
	private final static int[] fpTable = {39, 7, 47, 15, 55, 23, 63, 31, 38, 6, 46, 14, 54, 22, 62, 30, 37, 5, 45, 13, 53, 21, 61, 29, 36, 4, 44, 12, 52, 20, 60, 28, 35, 3, 43, 11, 51, 19, 59, 27, 34, 2, 42, 10, 50, 18, 58, 26, 33, 1, 41, 9, 49, 17, 57, 25, 32, 0, 40, 8, 48, 16, 56, 24};
	// The expansion permutation table
	private final static int[] expansionTable = {0, 0, 31, 4, 0, 1, 2, 3, 0, 0, 3, 8, 4, 5, 6, 7, 0, 0, 7, 12, 8, 9, 10, 11, 0, 0, 11, 16, 12, 13, 14, 15, 0, 0, 15, 20, 16, 17, 18, 19, 0, 0, 19, 24, 20, 21, 22, 23, 0, 0, 23, 28, 24, 25, 26, 27, 0, 0, 27, 0, 28, 29, 30, 31};
	// The P permutation table
	private final static int[] pPermutationTable = {15, 6, 19, 20, 28, 11, 27, 16, 0, 14, 22, 25, 4, 17, 30, 9, 1, 7, 23, 13, 31, 26, 2, 8, 18, 12, 29, 5, 21, 10, 3, 24};
	// The key permutation table
	private final static int[] keyPc1Table = {56, 48, 40, 32, 24, 16, 8, 0, 57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18, 10, 2, 59, 51, 43, 35, 62, 54, 46, 38, 30, 22, 14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 60, 52, 44, 36, 28, 20, 12, 4, 27, 19, 11, 3};
	// The key compression permutation table
	private final static int[] keyPc2Table = {13, 16, 10, 23, 0, 4, 2, 27, 14, 5, 20, 9, 22, 18, 11, 3, 25, 7, 15, 6, 26, 19, 12, 1, 40, 51, 30, 36, 46, 54, 29, 39, 50, 44, 32, 47, 43, 48, 38, 55, 33, 52, 45, 41, 49, 35, 28, 31};
	// The key expansion permutation table
	private final static int[] keyShiftMapTable = {0, 0, 0, 5, 1, 2, 3, 4, 0, 0, 6, 11, 7, 8, 9, 10, 0, 0, 12, 17, 13, 14, 15, 16, 0, 0, 18, 23, 19, 20, 21, 22, 0, 0, 24, 29, 25, 26, 27, 28, 0, 0, 30, 35, 31, 32, 33, 34, 0, 0, 36, 41, 37, 38, 39, 40, 0, 0, 42, 47, 43, 44, 45, 46};
	// The key rotation table for default rotation
	private final static int[] keyRotationTableA = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 0, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 28};
	// The key rotation table for alternate rotation
	private final static int[] keyRotationTableB = {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 0, 1, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 28, 29};
	// The first s box for the f function
	private final static int[] sBox1 = {14, 4, 13, 1, 2, 15, 11, 8, 3, 10, 6, 12, 5, 9, 0, 7, 0, 15, 7, 4, 14, 2, 13, 1, 10, 6, 12, 11, 9, 5, 3, 8, 4, 1, 14, 8, 13, 6, 2, 11, 15, 12, 9, 7, 3, 10, 5, 0, 15, 12, 8, 2, 4, 9, 1, 7, 5, 11, 3, 14, 10, 0, 6, 13};
	// The second s box for the f function
	private final static int[] sBox2 = {15, 1, 8, 14, 6, 11, 3, 4, 9, 7, 2, 13, 12, 0, 5, 10, 3, 13, 4, 7, 15, 2, 8, 14, 12, 0, 1, 10, 6, 9, 11, 5, 0, 14, 7, 11, 10, 4, 13, 1, 5, 8, 12, 6, 9, 3, 2, 15, 13, 8, 10, 1, 3, 15, 4, 2, 11, 6, 7, 12, 0, 5, 14, 9};
	// The third s box for the f function
	private final static int[] sBox3 = {10, 0, 9, 14, 6, 3, 15, 5, 1, 13, 12, 7, 11, 4, 2, 8, 13, 7, 0, 9, 3, 4, 6, 10, 2, 8, 5, 14, 12, 11, 15, 1, 13, 6, 4, 9, 8, 15, 3, 0, 11, 1, 2, 12, 5, 10, 14, 7, 1, 10, 13, 0, 6, 9, 8, 7, 4, 15, 14, 3, 11, 5, 2, 12};
	// The fourth s box for the f function
	private final static int[] sBox4 = {7, 13, 14, 3, 0, 6, 9, 10, 1, 2, 8, 5, 11, 12, 4, 15, 13, 8, 11, 5, 6, 15, 0, 3, 4, 7, 2, 12, 1, 10, 14, 9, 10, 6, 9, 0, 12, 11, 7, 13, 15, 1, 3, 14, 5, 2, 8, 4, 3, 15, 0, 6, 10, 1, 13, 8, 9, 4, 5, 11, 12, 7, 2, 14};
	// The fifth s box for the f function
	private final static int[] sBox5 = {2, 12, 4, 1, 7, 10, 11, 6, 8, 5, 3, 15, 13, 0, 14, 9, 14, 11, 2, 12, 4, 7, 13, 1, 5, 0, 15, 10, 3, 9, 8, 6, 4, 2, 1, 11, 10, 13, 7, 8, 15, 9, 12, 5, 6, 3, 0, 14, 11, 8, 12, 7, 1, 14, 2, 13, 6, 15, 0, 9, 10, 4, 5, 3};
	// The sixth s box for the f function
	private final static int[] sBox6 = {12, 1, 10, 15, 9, 2, 6, 8, 0, 13, 3, 4, 14, 7, 5, 11, 10, 15, 4, 2, 7, 12, 9, 5, 6, 1, 13, 14, 0, 11, 3, 8, 9, 14, 15, 5, 2, 8, 12, 3, 7, 0, 4, 10, 1, 13, 11, 6, 4, 3, 2, 12, 9, 5, 15, 10, 11, 14, 1, 7, 6, 0, 8, 13};
	// The seventh s box for the f function
	private final static int[] sBox7 = {4, 11, 2, 14, 15, 0, 8, 13, 3, 12, 9, 7, 5, 10, 6, 1, 13, 0, 11, 7, 4, 9, 1, 10, 14, 3, 5, 12, 2, 15, 8, 6, 1, 4, 11, 13, 12, 3, 7, 14, 10, 15, 6, 8, 0, 5, 9, 2, 6, 11, 13, 8, 1, 4, 10, 7, 9, 5, 0, 15, 14, 2, 3, 12};
	// The eighth s box for the f function
	private final static int[] sBox8 = {13, 2, 8, 4, 6, 15, 11, 1, 10, 9, 3, 14, 5, 0, 12, 7, 1, 15, 13, 8, 10, 3, 7, 4, 12, 5, 6, 11, 0, 14, 9, 2, 7, 11, 4, 1, 9, 12, 14, 2, 0, 6, 10, 13, 15, 3, 5, 8, 2, 1, 14, 7, 4, 10, 8, 13, 15, 12, 9, 0, 3, 5, 6, 11};

	/**The block that holds the result of the last operation*/
	private byte[] block = new byte[8];

	/**
	 * Create an instance of this cipher using the specified key.
	 *
	 * @param theKey  the key used for encoding or decoding
	 */
	public DesCipher(byte[] theKey) {
		// The parameter type already rules out transform's IllegalArgumentException; the old key
		// it returns is null here and is discarded. The key array must hold at least eight bytes
		// or bytesToLong throws ArrayIndexOutOfBoundsException.
		transform(theKey);
	}


	
	/**
	 * Encrypt a block of 8 bytes.
	 *
	 * @param toEncode the block of eight bytes to be encrypted
	 * @return the encoded block of eight bytes
	 */
	public byte[] encrypt(byte[] toEncode) {
		// Only the first eight bytes are read, with byte 0 becoming the most significant byte; a
		// shorter array throws ArrayIndexOutOfBoundsException.
		long longBytes = bytesToLong(toEncode);
		long workBlock = initialPermutation(longBytes);

		// Subkeys are applied in ascending order. Each round moves the lower half up and puts the
		// mixed half below it.
		for(int ii = 0; ii < 16; ii++) {
			workBlock = feistelRound(workBlock, subKeys[ii]);
		}


		// Rotating by 32 swaps the halves, which undoes the exchange made by the last round before
		// the final permutation is applied.
		workBlock = (workBlock << 32) | (workBlock >>> 32);

		workBlock = finalPermutation(workBlock);
		// The result goes into the instance's single block array, so the array returned here is
		// the same object every call returns. It is overwritten by the next encrypt or decrypt on
		// this instance, and a caller that keeps a result must copy it first.
		longToBytes(block, workBlock);

		return block;
	}

	/**
	 * Decrypt a block of 8 bytes.
	 *
	 * @param toDecrypt the block of eight bytes to be decrypted
	 * @return the decoded block of eight bytes
	 */
	public byte[] decrypt(byte[] toDecrypt) {
		// Decryption uses the same permutations and swap as encrypt; only the order of the subkeys
		// differs.
		long longBytes = bytesToLong(toDecrypt);
		long workBlock = initialPermutation(longBytes);

		// Applying the same round with the subkeys reversed inverts encryption. This works because
		// each round only XORs f of the half it carries forward into the other half.
		for(int ii = 15; ii >= 0; ii--) {
			workBlock = feistelRound(workBlock, subKeys[ii]);
		}

		// This swap matches the one in encrypt and is needed for the same reason.
		workBlock = (workBlock << 32) | (workBlock >>> 32);

		workBlock = finalPermutation(workBlock);
		// This writes into the same shared block array that encrypt returns, so an earlier result
		// from either method is overwritten.
		longToBytes(block, workBlock);

		return block;
	}

	// The private key
	private byte[] key;
	// The set of 16 sub keys
	private long[] subKeys;

	/**
	 * Sets a new key.
	 *
	 * @param theKey the key used for encoding or decoding
	 * @return the old instance of the key
	 */
	public Object transform(Object theKey) throws IllegalArgumentException {
		// Set the value of the key
		if(!(theKey instanceof byte[]))
			throw new IllegalArgumentException();

		// This is the previous key to hand back; it is null on the first call, which comes from
		// the constructor.
		var oldKey = key;
		// The caller's array is stored without copying. The subkeys are derived from it right now,
		// so later edits to that array do not change encryption, although the next transform would
		// return the edited array.
		key = (byte[]) theKey;

		// Apply key permutation table
		long longKey = bytesToLong(key);

		// PC1 selects 56 key bits into the top seven bytes and leaves the lowest byte zero.
		// Indices 0 to 27 of the result form one half and 28 to 55 the other.
		longKey = permuteLong(longKey, keyPc1Table);

		// A fresh array is built on every call, so all sixteen subkeys always come from the newly
		// set key.
		subKeys = new long[16];

		for(var ii = 0; ii < 16; ii++) {
			// Rounds 0, 1, 8 and 15 rotate by one position and the other twelve by two. That gives
			// 4×1 + 12×2 = 28 in total, so each 28-bit half is back at its starting position after
			// round 15.
			if(ii == 0 || ii == 1 || ii == 8 || ii == 15) {
				// Table A rotates each half left by one within its own 28 bits. For example,
				// output index 27 takes input index 0, and output index 55 takes input index 28,
				// so no bit crosses between the halves.
				longKey = permuteLong(longKey, keyRotationTableA);
			} else {
				// Table B rotates each half left by two; for example, output indices 26 and 27
				// take input indices 0 and 1.
				longKey = permuteLong(longKey, keyRotationTableB);
			}

			// PC2 picks 48 of the 56 rotated bits into the top six bytes of subKey; the lower 16
			// bits stay zero.
			var subKey = permuteLong(longKey, keyPc2Table);

			// This re-spaces the 48 bits into eight bytes of six bits each. Every byte's low six
			// bits hold the group's first and sixth bits followed by its middle four, which is the
			// same order expandHalf uses and the order the S-box index needs. The top two bits of
			// each byte copy bit 0 and are cleared by the 0x3f mask in feistelFunction.
			subKeys[ii] = permuteLong(subKey, keyShiftMapTable);
		}

		// Callers that replace a key can use this return value to restore the earlier one.
		return oldKey;
	}

	/**
	 * The initial permutation function.
	 *
	 * @param theBlock The block to apply the permutation to
	 * @return The permuted block
	 */
	private static final long initialPermutation(long theBlock) {

		// outBlockA collects bits 0x40, 0x10, 0x04 and 0x01 of every input byte, and outBlockB
		// collects 0x80, 0x20, 0x08 and 0x02. Within each output byte, input byte 7 lands in the
		// top bit and input byte 0 in the lowest.
		var outBlockA = 0;

		if((theBlock & 0x4000000000000000L) != 0) outBlockA |= 0x01000000;
		if((theBlock & 0x1000000000000000L) != 0) outBlockA |= 0x00010000;
		if((theBlock & 0x0400000000000000L) != 0) outBlockA |= 0x00000100;
		if((theBlock & 0x0100000000000000L) != 0) outBlockA |= 0x00000001;

		if((theBlock & 0x0040000000000000L) != 0) outBlockA |= 0x02000000;
		if((theBlock & 0x0010000000000000L) != 0) outBlockA |= 0x00020000;
		if((theBlock & 0x0004000000000000L) != 0) outBlockA |= 0x00000200;
		if((theBlock & 0x0001000000000000L) != 0) outBlockA |= 0x00000002;

		if((theBlock & 0x0000400000000000L) != 0) outBlockA |= 0x04000000;
		if((theBlock & 0x0000100000000000L) != 0) outBlockA |= 0x00040000;
		if((theBlock & 0x0000040000000000L) != 0) outBlockA |= 0x00000400;
		if((theBlock & 0x0000010000000000L) != 0) outBlockA |= 0x00000004;

		if((theBlock & 0x0000004000000000L) != 0) outBlockA |= 0x08000000;
		if((theBlock & 0x0000001000000000L) != 0) outBlockA |= 0x00080000;
		if((theBlock & 0x0000000400000000L) != 0) outBlockA |= 0x00000800;
		if((theBlock & 0x0000000100000000L) != 0) outBlockA |= 0x00000008;

		if((theBlock & 0x0000000040000000L) != 0) outBlockA |= 0x10000000;
		if((theBlock & 0x0000000010000000L) != 0) outBlockA |= 0x00100000;
		if((theBlock & 0x0000000004000000L) != 0) outBlockA |= 0x00001000;
		if((theBlock & 0x0000000001000000L) != 0) outBlockA |= 0x00000010;

		if((theBlock & 0x0000000000400000L) != 0) outBlockA |= 0x20000000;
		if((theBlock & 0x0000000000100000L) != 0) outBlockA |= 0x00200000;
		if((theBlock & 0x0000000000040000L) != 0) outBlockA |= 0x00002000;
		if((theBlock & 0x0000000000010000L) != 0) outBlockA |= 0x00000020;

		if((theBlock & 0x0000000000004000L) != 0) outBlockA |= 0x40000000;
		if((theBlock & 0x0000000000001000L) != 0) outBlockA |= 0x00400000;
		if((theBlock & 0x0000000000000400L) != 0) outBlockA |= 0x00004000;
		if((theBlock & 0x0000000000000100L) != 0) outBlockA |= 0x00000040;

		if((theBlock & 0x0000000000000040L) != 0) outBlockA |= 0x80000000;
		if((theBlock & 0x0000000000000010L) != 0) outBlockA |= 0x00800000;
		if((theBlock & 0x0000000000000004L) != 0) outBlockA |= 0x00008000;
		if((theBlock & 0x0000000000000001L) != 0) outBlockA |= 0x00000080;

		// Example: an input of 0x8000000000000000 sets only outBlockB's 0x01000000 bit, so the
		// result is 0x0000000001000000.
		var outBlockB = 0;

		if((theBlock & 0x8000000000000000L) != 0) outBlockB |= 0x01000000;
		if((theBlock & 0x2000000000000000L) != 0) outBlockB |= 0x00010000;
		if((theBlock & 0x0800000000000000L) != 0) outBlockB |= 0x00000100;
		if((theBlock & 0x0200000000000000L) != 0) outBlockB |= 0x00000001;

		if((theBlock & 0x0080000000000000L) != 0) outBlockB |= 0x02000000;
		if((theBlock & 0x0020000000000000L) != 0) outBlockB |= 0x00020000;
		if((theBlock & 0x0008000000000000L) != 0) outBlockB |= 0x00000200;
		if((theBlock & 0x0002000000000000L) != 0) outBlockB |= 0x00000002;

		if((theBlock & 0x0000800000000000L) != 0) outBlockB |= 0x04000000;
		if((theBlock & 0x0000200000000000L) != 0) outBlockB |= 0x00040000;
		if((theBlock & 0x0000080000000000L) != 0) outBlockB |= 0x00000400;
		if((theBlock & 0x0000020000000000L) != 0) outBlockB |= 0x00000004;

		if((theBlock & 0x0000008000000000L) != 0) outBlockB |= 0x08000000;
		if((theBlock & 0x0000002000000000L) != 0) outBlockB |= 0x00080000;
		if((theBlock & 0x0000000800000000L) != 0) outBlockB |= 0x00000800;
		if((theBlock & 0x0000000200000000L) != 0) outBlockB |= 0x00000008;

		if((theBlock & 0x0000000080000000L) != 0) outBlockB |= 0x10000000;
		if((theBlock & 0x0000000020000000L) != 0) outBlockB |= 0x00100000;
		if((theBlock & 0x0000000008000000L) != 0) outBlockB |= 0x00001000;
		if((theBlock & 0x0000000002000000L) != 0) outBlockB |= 0x00000010;

		if((theBlock & 0x0000000000800000L) != 0) outBlockB |= 0x20000000;
		if((theBlock & 0x0000000000200000L) != 0) outBlockB |= 0x00200000;
		if((theBlock & 0x0000000000080000L) != 0) outBlockB |= 0x00002000;
		if((theBlock & 0x0000000000020000L) != 0) outBlockB |= 0x00000020;

		if((theBlock & 0x0000000000008000L) != 0) outBlockB |= 0x40000000;
		if((theBlock & 0x0000000000002000L) != 0) outBlockB |= 0x00400000;
		if((theBlock & 0x0000000000000800L) != 0) outBlockB |= 0x00004000;
		if((theBlock & 0x0000000000000200L) != 0) outBlockB |= 0x00000040;

		if((theBlock & 0x0000000000000080L) != 0) outBlockB |= 0x80000000;
		if((theBlock & 0x0000000000000020L) != 0) outBlockB |= 0x00800000;
		if((theBlock & 0x0000000000000008L) != 0) outBlockB |= 0x00008000;
		if((theBlock & 0x0000000000000002L) != 0) outBlockB |= 0x00000080;

		// The int halves can be negative once their top bit is set, so each is masked after
		// widening. Without the mask, sign extension of outBlockB would fill the upper word.
		return (((long) outBlockA & 0xFFFFFFFFL) << 32) | ((long) outBlockB & 0xFFFFFFFFL);
	}

	/**
	 * The final permutation function.
	 *
	 * @param theBlock The block to apply the permutation to
	 * @return The permuted block
	 */
	private static final long finalPermutation(long theBlock) {

		// This undoes initialPermutation. outBlockA is built from the low four bits of every input
		// byte and outBlockB from the high four bits. Tracing the example there,
		// 0x0000000001000000 sets outBlockA's 0x80000000 bit and returns 0x8000000000000000.
		var outBlockA = 0;

		if((theBlock & 0x0800000000000000L) != 0) outBlockA |= 0x00000040;
		if((theBlock & 0x0400000000000000L) != 0) outBlockA |= 0x00004000;
		if((theBlock & 0x0200000000000000L) != 0) outBlockA |= 0x00400000;
		if((theBlock & 0x0100000000000000L) != 0) outBlockA |= 0x40000000;

		if((theBlock & 0x0008000000000000L) != 0) outBlockA |= 0x00000010;
		if((theBlock & 0x0004000000000000L) != 0) outBlockA |= 0x00001000;
		if((theBlock & 0x0002000000000000L) != 0) outBlockA |= 0x00100000;
		if((theBlock & 0x0001000000000000L) != 0) outBlockA |= 0x10000000;

		if((theBlock & 0x0000080000000000L) != 0) outBlockA |= 0x00000004;
		if((theBlock & 0x0000040000000000L) != 0) outBlockA |= 0x00000400;
		if((theBlock & 0x0000020000000000L) != 0) outBlockA |= 0x00040000;
		if((theBlock & 0x0000010000000000L) != 0) outBlockA |= 0x04000000;

		if((theBlock & 0x0000000800000000L) != 0) outBlockA |= 0x00000001;
		if((theBlock & 0x0000000400000000L) != 0) outBlockA |= 0x00000100;
		if((theBlock & 0x0000000200000000L) != 0) outBlockA |= 0x00010000;
		if((theBlock & 0x0000000100000000L) != 0) outBlockA |= 0x01000000;

		if((theBlock & 0x0000000008000000L) != 0) outBlockA |= 0x00000080;
		if((theBlock & 0x0000000004000000L) != 0) outBlockA |= 0x00008000;
		if((theBlock & 0x0000000002000000L) != 0) outBlockA |= 0x00800000;
		if((theBlock & 0x0000000001000000L) != 0) outBlockA |= 0x80000000;

		if((theBlock & 0x0000000000080000L) != 0) outBlockA |= 0x00000020;
		if((theBlock & 0x0000000000040000L) != 0) outBlockA |= 0x00002000;
		if((theBlock & 0x0000000000020000L) != 0) outBlockA |= 0x00200000;
		if((theBlock & 0x0000000000010000L) != 0) outBlockA |= 0x20000000;

		if((theBlock & 0x0000000000000800L) != 0) outBlockA |= 0x00000008;
		if((theBlock & 0x0000000000000400L) != 0) outBlockA |= 0x00000800;
		if((theBlock & 0x0000000000000200L) != 0) outBlockA |= 0x00080000;
		if((theBlock & 0x0000000000000100L) != 0) outBlockA |= 0x08000000;

		if((theBlock & 0x0000000000000008L) != 0) outBlockA |= 0x00000002;
		if((theBlock & 0x0000000000000004L) != 0) outBlockA |= 0x00000200;
		if((theBlock & 0x0000000000000002L) != 0) outBlockA |= 0x00020000;
		if((theBlock & 0x0000000000000001L) != 0) outBlockA |= 0x02000000;

		var outBlockB = 0;

		if((theBlock & 0x8000000000000000L) != 0) outBlockB |= 0x00000040;
		if((theBlock & 0x4000000000000000L) != 0) outBlockB |= 0x00004000;
		if((theBlock & 0x2000000000000000L) != 0) outBlockB |= 0x00400000;
		if((theBlock & 0x1000000000000000L) != 0) outBlockB |= 0x40000000;

		if((theBlock & 0x0080000000000000L) != 0) outBlockB |= 0x00000010;
		if((theBlock & 0x0040000000000000L) != 0) outBlockB |= 0x00001000;
		if((theBlock & 0x0020000000000000L) != 0) outBlockB |= 0x00100000;
		if((theBlock & 0x0010000000000000L) != 0) outBlockB |= 0x10000000;

		if((theBlock & 0x0000800000000000L) != 0) outBlockB |= 0x00000004;
		if((theBlock & 0x0000400000000000L) != 0) outBlockB |= 0x00000400;
		if((theBlock & 0x0000200000000000L) != 0) outBlockB |= 0x00040000;
		if((theBlock & 0x0000100000000000L) != 0) outBlockB |= 0x04000000;

		if((theBlock & 0x0000008000000000L) != 0) outBlockB |= 0x00000001;
		if((theBlock & 0x0000004000000000L) != 0) outBlockB |= 0x00000100;
		if((theBlock & 0x0000002000000000L) != 0) outBlockB |= 0x00010000;
		if((theBlock & 0x0000001000000000L) != 0) outBlockB |= 0x01000000;

		if((theBlock & 0x0000000080000000L) != 0) outBlockB |= 0x00000080;
		if((theBlock & 0x0000000040000000L) != 0) outBlockB |= 0x00008000;
		if((theBlock & 0x0000000020000000L) != 0) outBlockB |= 0x00800000;
		if((theBlock & 0x0000000010000000L) != 0) outBlockB |= 0x80000000;

		if((theBlock & 0x0000000000800000L) != 0) outBlockB |= 0x00000020;
		if((theBlock & 0x0000000000400000L) != 0) outBlockB |= 0x00002000;
		if((theBlock & 0x0000000000200000L) != 0) outBlockB |= 0x00200000;
		if((theBlock & 0x0000000000100000L) != 0) outBlockB |= 0x20000000;

		if((theBlock & 0x0000000000008000L) != 0) outBlockB |= 0x00000008;
		if((theBlock & 0x0000000000004000L) != 0) outBlockB |= 0x00000800;
		if((theBlock & 0x0000000000002000L) != 0) outBlockB |= 0x00080000;
		if((theBlock & 0x0000000000001000L) != 0) outBlockB |= 0x08000000;

		if((theBlock & 0x0000000000000080L) != 0) outBlockB |= 0x00000002;
		if((theBlock & 0x0000000000000040L) != 0) outBlockB |= 0x00000200;
		if((theBlock & 0x0000000000000020L) != 0) outBlockB |= 0x00020000;
		if((theBlock & 0x0000000000000010L) != 0) outBlockB |= 0x02000000;

		// This mask is needed for the same sign-extension reason as in initialPermutation.
		return (((long) outBlockA & 0xFFFFFFFFL) << 32) | ((long) outBlockB & 0xFFFFFFFFL);
	}

	/**
	 * Permute a long using a permutation table.
	 *
	 * @param theLong The long to permute
	 * @param table The permutation table to use
	 * @return  The permutation
	 */
	private static final long permuteLong(long theLong, int[] table) {

		// Entry n of the table copies bit n, counted from the most significant end, and every
		// eight entries fill one result byte from the top down. The table length must be a
		// multiple of eight, otherwise the inner reads run past its end. A 56-entry table leaves
		// the low byte zero, and a 48-entry table leaves the low two bytes zero.
		var index = 0;
		var shift = 56;
		var outBlock = 0L;

		// Each group of eight table entries yields one byte of the result, starting at the top byte
		while(index < table.length) {
			var outByte = 0;

			if(testBitLong(theLong, table[index++])) outByte |= 0x80;
			if(testBitLong(theLong, table[index++])) outByte |= 0x40;
			if(testBitLong(theLong, table[index++])) outByte |= 0x20;
			if(testBitLong(theLong, table[index++])) outByte |= 0x10;
			if(testBitLong(theLong, table[index++])) outByte |= 0x08;
			if(testBitLong(theLong, table[index++])) outByte |= 0x04;
			if(testBitLong(theLong, table[index++])) outByte |= 0x02;
			if(testBitLong(theLong, table[index++])) outByte |= 0x01;

			// The byte is widened before shifting because an int shift uses only the low five bits
			// of the count, so an int shifted by 56 would move by 24.
			outBlock |= (long) outByte << shift;
			shift -= 8;
		}

		return outBlock;
	}

	/**
	 * Permute and int using a permutation table.
	 *
	 * @param theInt The int to permute
	 * @param table The permutation table to use
	 * @return The permutation
	 */
	private static final int permuteInt(int theInt, int[] table) {

		var index = 0;
		var shift = 24;
		var outBlock = 0;

		// Each group of eight table entries yields one byte of the result, starting at the top byte
		while(index < table.length) {
			var outByte = 0;

			if(testBitInt(theInt, table[index++])) outByte |= 0x80;
			if(testBitInt(theInt, table[index++])) outByte |= 0x40;
			if(testBitInt(theInt, table[index++])) outByte |= 0x20;
			if(testBitInt(theInt, table[index++])) outByte |= 0x10;
			if(testBitInt(theInt, table[index++])) outByte |= 0x08;
			if(testBitInt(theInt, table[index++])) outByte |= 0x04;
			if(testBitInt(theInt, table[index++])) outByte |= 0x02;
			if(testBitInt(theInt, table[index++])) outByte |= 0x01;

			outBlock |= outByte << shift;
			shift -= 8;
		}

		return outBlock;
	}

	/**
	 * Apply the P permutation to an int.
	 *
	 * @param theInt The int to permute
	 * @return The permutation
	 */
	private static final int permuteP(int theInt) {

		// Each of the 32 S-box output bits moves to one fixed position. For example, an input of
		// 0x00010000 yields 0x80000000, and 0x80000000 yields 0x00800000.
		var outBlock = 0;

		if ((theInt & 0x80000000) != 0) outBlock |= 0x00800000;
		if ((theInt & 0x40000000) != 0) outBlock |= 0x00008000;
		if ((theInt & 0x20000000) != 0) outBlock |= 0x00000200;
		if ((theInt & 0x10000000) != 0) outBlock |= 0x00000002;

		if ((theInt & 0x08000000) != 0) outBlock |= 0x00080000;
		if ((theInt & 0x04000000) != 0) outBlock |= 0x00000010;
		if ((theInt & 0x02000000) != 0) outBlock |= 0x40000000;
		if ((theInt & 0x01000000) != 0) outBlock |= 0x00004000;

		if ((theInt & 0x00800000) != 0) outBlock |= 	0x00000100;
		if ((theInt & 0x00400000) != 0) outBlock |= 0x00010000;
		if ((theInt & 0x00200000) != 0) outBlock |= 0x00000004;
		if ((theInt & 0x00100000) != 0) outBlock |= 0x04000000;

		if ((theInt & 0x00080000) != 0) outBlock |= 0x00000040;
		if ((theInt & 0x00040000) != 0) outBlock |= 0x00001000;
		if ((theInt & 0x00020000) != 0) outBlock |= 0x00400000;
		if ((theInt & 0x00010000) != 0) outBlock |= 0x80000000;

		if ((theInt & 0x00008000) != 0) outBlock |= 0x01000000;
		if ((theInt & 0x00004000) != 0) outBlock |= 0x00040000;
		if ((theInt & 0x00002000) != 0) outBlock |= 	0x00000080;
		if ((theInt & 0x00001000) != 0) outBlock |= 0x20000000;

		if ((theInt & 0x00000800) != 0) outBlock |= 0x10000000;
		if ((theInt & 0x00000400) != 0) outBlock |= 0x00000008;
		if ((theInt & 0x00000200) != 0) outBlock |= 0x00200000;
		if ((theInt & 0x00000100) != 0) outBlock |= 0x00002000;

		if ((theInt & 0x00000080) != 0) outBlock |= 0x00000001;
		if ((theInt & 0x00000040) != 0) outBlock |= 0x00100000;
		if ((theInt & 0x00000020) != 0) outBlock |= 0x00000400;
		if ((theInt & 0x00000010) != 0) outBlock |= 0x02000000;

		if ((theInt & 0x00000008) != 0) outBlock |= 0x08000000;
		if ((theInt & 0x00000004) != 0) outBlock |= 0x00000020;
		if ((theInt & 0x00000002) != 0) outBlock |= 	0x00020000;
		if ((theInt & 0x00000001) != 0) outBlock |= 0x00000800;

		return outBlock;
	}

	/**
	 * Test a bit in an int.
	 *
	 */
	private static final boolean testBitInt(int theInt, int number) {

		var res = theInt & 0x80000000 >>> (number);

		return res != 0;
	}

	/**
	 * Test a bit in a long.
	 *
	 */
	private static final boolean testBitLong(long theLong, int number) {

		// Here >>> binds tighter than &, so the mask is the top bit shifted right by number. A
		// number of 0 tests bit 63 and 63 tests bit 0, and long shifts wrap any count of 64 or
		// more modulo 64.
		var res = theLong & 0x8000000000000000L >>> number;

		return res != 0;
	}

	/**
	 * The f function used by DES. Expands the half block and then performs s boxing.
	 *
	 * @param theInt The block to apply the f function to
	 * @param key      The key to apply
	 * @return The output of the function
	 */
	private static final int feistelFunction(long theInt, long key) {
		// The cast keeps the low 32 bits, which is the half that feistelRound receives in the
		// lower word.
		long expanded = expandHalf((int) theInt);

		// The expanded half and the subkey share the six-bits-per-byte layout, so the XOR pairs up
		// each expanded group with its key group byte by byte.
		var keyedBlock = expanded ^ key;

		// The low six bits of byte k, counted from the top, index S-box k+1. The two outer bits
		// sit highest, so the index equals row×16 + column; for example, 37 selects row 2, column
		// 5. The eight 4-bit results are packed with sBox1 in the top nibble and then passed
		// through permuteP.
		return permuteP((sBox1[(int) (keyedBlock >>> 56) & 0x3f] << 28)
				| (sBox2[(int) (keyedBlock >>> 48) & 0x3f] << 24)
				| (sBox3[(int) (keyedBlock >>> 40) & 0x3f] << 20)
				| (sBox4[(int) (keyedBlock >>> 32) & 0x3f] << 16)
				| (sBox5[(int) (keyedBlock >>> 24) & 0x3f] << 12)
				| (sBox6[(int) (keyedBlock >>> 16) & 0x3f] << 8)
				| (sBox7[(int) (keyedBlock >>> 8) & 0x3f] << 4)
				| sBox8[(int) keyedBlock & 0x3f]);
	}

	/**
	 * A Feistel round.
	 */
	private static final long feistelRound(long left, long key) {
		// f returns an int that may be negative. Masking it to 32 bits stops sign extension from
		// setting upper bits that would corrupt the half shifted into the top.
		var right = feistelFunction(left, key) & 0xFFFFFFFFL;

		// The new upper half is the old lower half. The new lower half is the old upper half XOR
		// f, and the shift drops the old upper bits.
		return (left << 32) | ((left >>> 32) ^ right);
	}

	/**
	 * Expands a 32-bit half into eight six-bit groups, four per output word, each group in the low
	 * six bits of one byte with its outer bits first. Example: the top byte of outBlockA gets the
	 * int's lowest bit at 0x20 and bit 0x08000000 at 0x10, then bits 0x80000000 to 0x10000000 at
	 * 0x08 down to 0x01.
	 */
	private static final long expandHalf(int theInt) {

		var outBlockA = 0;

		if((theInt & 0x80000000) != 0) outBlockA |= 0x08000000;
		if((theInt & 0x40000000) != 0) outBlockA |= 0x04000000;
		if((theInt & 0x20000000) != 0) outBlockA |= 0x02000000;
		// Neighbouring groups overlap by one bit, so a shared bit sets two positions at once; here
		// 0x01200000 places the same bit in the first and second groups.
		if((theInt & 0x10000000) != 0) outBlockA |= 0x01200000;
		if((theInt & 0x08000000) != 0) outBlockA |= 0x10080000;
		if((theInt & 0x04000000) != 0) outBlockA |= 0x00040000;
		if((theInt & 0x02000000) != 0) outBlockA |= 0x00020000;
		if((theInt & 0x01000000) != 0) outBlockA |= 0x00012000;
		if((theInt & 0x00800000) != 0) outBlockA |= 0x00100800;
		if((theInt & 0x00400000) != 0) outBlockA |= 0x00000400;
		if((theInt & 0x00200000) != 0) outBlockA |= 0x00000200;
		if((theInt & 0x00100000) != 0) outBlockA |= 0x00000120;
		if((theInt & 0x00080000) != 0) outBlockA |= 0x00001008;
		if((theInt & 0x00040000) != 0) outBlockA |= 0x00000004;
		if((theInt & 0x00020000) != 0) outBlockA |= 0x00000002;
		if((theInt & 0x00010000) != 0) outBlockA |= 0x00000001;
		if((theInt & 0x00008000) != 0) outBlockA |= 0x00000010;
		// The int's lowest bit wraps around into the first group as its outer bit.
		if((theInt & 0x00000001) != 0) outBlockA |= 0x20000000;

		var outBlockB = 0;

		// The int's highest bit wraps around into the last group as its sixth bit.
		if((theInt & 0x80000000) != 0) outBlockB |= 0x00000010;
		if((theInt & 0x00010000) != 0) outBlockB |= 0x20000000;
		if((theInt & 0x00008000) != 0) outBlockB |= 0x08000000;
		if((theInt & 0x00004000) != 0) outBlockB |= 0x04000000;
		if((theInt & 0x00002000) != 0) outBlockB |= 0x02000000;
		if((theInt & 0x00001000) != 0) outBlockB |= 0x01200000;
		if((theInt & 0x00000800) != 0) outBlockB |= 0x10080000;
		if((theInt & 0x00000400) != 0) outBlockB |= 0x00040000;
		if((theInt & 0x00000200) != 0) outBlockB |= 0x00020000;
		if((theInt & 0x00000100) != 0) outBlockB |= 0x00012000;
		if((theInt & 0x00000080) != 0) outBlockB |= 0x00100800;
		if((theInt & 0x00000040) != 0) outBlockB |= 0x00000400;
		if((theInt & 0x00000020) != 0) outBlockB |= 0x00000200;
		if((theInt & 0x00000010) != 0) outBlockB |= 0x00000120;
		if((theInt & 0x00000008) != 0) outBlockB |= 0x00001008;
		if((theInt & 0x00000004) != 0) outBlockB |= 0x00000004;
		if((theInt & 0x00000002) != 0) outBlockB |= 0x00000002;
		if((theInt & 0x00000001) != 0) outBlockB |= 0x00000001;

		// The top two bits of every byte stay clear, so neither word has bit 31 set. Widening
		// therefore cannot spill sign bits into the upper word.
		return (((long) outBlockA & 0xFFFFFFFF) << 32) | ((long) outBlockB & 0xFFFFFFFF);
	}

	/**
	 * Reads the first eight bytes as a big-endian long. Byte 0 needs no mask because the shift by
	 * 56 pushes its sign-extended bits out of the long. The other bytes are masked so a negative
	 * byte such as 0xFF contributes only its eight bits.
	 */
	private static final long bytesToLong(byte[] toEncode) {
		return (((long) toEncode[0] << 56) | (((long) toEncode[1] << 48) & 0xFF000000000000L)
				| (((long) toEncode[2] << 40) & 0xFF0000000000L)
				| (((long) toEncode[3] << 32) & 0xFF00000000L)
				| (((long) toEncode[4] << 24) & 0xFF000000L)
				| (((long) toEncode[5] << 16) & 0xFF0000L)
				| (((long) toEncode[6] << 8) & 0xFF00L) | (toEncode[7] & 0xFF));
	}

	/**
	 * Writes the long back big-endian into the given array, which must hold at least eight bytes.
	 * This exactly reverses bytesToLong.
	 */
	private static final void longToBytes(byte[] block, long longBytes) {

		// The unsigned shift followed by the byte cast keeps just the eight bits belonging to that
		// position.
		block[0] = (byte) (longBytes >>> 56);
		block[1] = (byte) (longBytes >>> 48);
		block[2] = (byte) (longBytes >>> 40);
		block[3] = (byte) (longBytes >>> 32);
		block[4] = (byte) (longBytes >>> 24);
		block[5] = (byte) (longBytes >>> 16);
		block[6] = (byte) (longBytes >>> 8);
		block[7] = (byte) (longBytes);
	}
}
