/*
 * Declares byte-array encryption and decryption, plus an object transform that may reject its
 * input.
 */
package com.torlaria.crypto;

public interface Cipher
{
    byte[] encrypt(byte[] p_buffer);
    byte[] decrypt(byte[] p_buffer);

    Object transform(Object obj) throws IllegalArgumentException;

}
