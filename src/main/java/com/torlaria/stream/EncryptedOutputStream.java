package com.torlaria.stream;

import com.torlaria.crypto.RSAKeyPair;
import com.torlaria.crypto.RSAPublicKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Writes an encrypted stream. On the first write, a random 64 bit
 * session key is RSA encoded and written to the target; all data is
 * then written through a DesOutputStream using that session key.
 * Flushing or closing before any write only flushes or closes the target.
 *
 * @see RSAInputStream
 */
public class EncryptedOutputStream extends OutputStream {

    /**
     * Exactly one of publicKey and keyPair is set, depending on the constructor. sendSessionKey
     * uses publicKey whenever it is present.
     */
    private RSAPublicKey publicKey;
    private RSAKeyPair keyPair;
    private OutputStream out;
    private DesOutputStream cipherStream;

    /**
     * Encode a given target using a standard RSA public key. For this to
     * be successful, the paired private key must be available remotely.
     *
     * @param publicKey the RSAPublicKey to use for encoding
     * @param out the OutputStream to write to.
     */
    public EncryptedOutputStream(RSAPublicKey publicKey, OutputStream out) {
        this.publicKey = publicKey;
        this.out = out;
    }

    /**
     * Encode a given target using the private half of an RSAKeyPair.
     *
     * @param keyPair the RSAKeyPair to use for encoding
     * @param out the OutputStream to write to.
     */
    public EncryptedOutputStream(RSAKeyPair keyPair, OutputStream out) {
        this.keyPair = keyPair;
        this.out = out;
    }

    /**
     * Generate an 8 byte session key, RSA encode it, write its length
     * and bytes to the target, then set up a cipher stream keyed with it.
     */
    protected void sendSessionKey() throws IOException {
        byte[] keyBytes = new byte[8];
        Random rng = new SecureRandom();

        rng.nextBytes(keyBytes);
        // Signum 1 reads the 8 bytes as unsigned, so the key is never negative and ranges from 0
        // to 2^64 - 1.
        BigInteger key = new BigInteger(1, keyBytes);

        BigInteger enc = null;

        if (publicKey != null) {
            enc = publicKey.encrypt(key);
        } else {
            // With a key pair, the key goes through the pair's private half, as this constructor's
            // comment states.
            enc = keyPair.decrypt(key);
        }
    
        byte[] buf = enc.toByteArray();

        // The length goes out as a single byte, so only lengths up to 255 fit. toByteArray may add
        // a leading zero byte for the sign.
        out.write((byte) buf.length);
        out.write(buf);

        // All later data passes through this stream, keyed with the raw 8 bytes rather than the
        // encoded form.
        cipherStream = new DesOutputStream(out, keyBytes, 0);
    }

    public void write(int b) throws IOException {
        // The lock ensures that only one key header is written, even when two threads make the
        // first write together. The data write itself happens outside the lock.
        synchronized (this) {
            if (cipherStream == null) {
                sendSessionKey();
            }
        }
        cipherStream.write(b);
    }

    public void write(byte[] b, int offset, int count) throws IOException {
        synchronized (this) {
            if (cipherStream == null) {
                sendSessionKey();
            }
        }
        cipherStream.write(b, offset, count);
    }

    public void close() throws IOException {
        // Closes the cipher stream if one exists, otherwise the target directly.
        flush();
        if (cipherStream != null) {
            cipherStream.close();
        } else {
            out.close();
        }
    }

    public void flush() throws IOException {
        if (cipherStream != null) {
            cipherStream.flush();
        } else {
            out.flush();
        }
    }

    /**
     * Round-trips ten random 64 bit values through a new key pair. Given a file name, it then
     * encrypts the file to memory and decrypts it with RSAInputStream to standard output.
     */
    public static void main(String args[]) throws IOException {
        RSAKeyPair key = new RSAKeyPair(128);


        System.out.println("Encryption test");

        Random rng = new Random();
    
        for (int i=0; i < 10; i++) {
            BigInteger clear = new BigInteger(64, rng);
            BigInteger enc = key.getPublicKey().encrypt(clear);
            BigInteger foo = key.decrypt(enc);

            System.out.println(i+": "+clear.toString(16)+" => "+
                               enc.toString(16)+" => "+foo.toString(16));
        }

        if (args.length > 0) {
            System.out.println("Stream test using "+args[0]);
            InputStream in = new FileInputStream(args[0]);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            OutputStream eout = new EncryptedOutputStream(key.getPublicKey(),out);

            com.torlaria.util.StreamUtils.copy(in, eout);

            in.close();
            eout.close();

            ByteArrayInputStream iin = new ByteArrayInputStream(out.toByteArray());
            InputStream din = new RSAInputStream(key, iin);

            com.torlaria.util.StreamUtils.copy(din, System.out);
            din.close();
        }
    }
}
