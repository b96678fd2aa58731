/*
 * Runs KeyGenerator's main with a key size and a path prefix, reads the two serialized keys it
 * writes, and checks that a message encrypted with the public key decrypts to itself with the
 * private key.
 */
package com.torlaria.crypto;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.math.BigInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyGeneratorTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads a single serialized object; the stream is closed even if deserialization fails.
     */
    private Object read(File f) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        }
    }

    @Test
    public void writesAKeyPairThatEncryptsAndDecrypts() throws Exception {
        String prefix = new File(tmp.getRoot(), "test").getPath();
        // The files are named from the prefix plus "_public.ser" and "_private.ser" inside the
        // temporary folder.
        KeyGenerator.main(new String[] { "256", prefix });

        ElGamalPublicKey pub = (ElGamalPublicKey) read(new File(prefix + "_public.ser"));
        ElGamalPrivateKey priv = (ElGamalPrivateKey) read(new File(prefix + "_private.ser"));
        // The message must be smaller than the group modulus for the round trip to give it back,
        // which a 60-bit value and a 256-bit key allow.
        BigInteger message = new BigInteger("123456789abcdef", 16);
        ElGamalCiphertext c = pub.encrypt(new ElGamalPlaintext(message));
        assertEquals(message, priv.decrypt(c).getValue());
    }
}
