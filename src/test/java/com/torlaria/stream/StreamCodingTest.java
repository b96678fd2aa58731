package com.torlaria.stream;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

import com.torlaria.crypto.RSAKeyPair;
import com.torlaria.util.StreamUtils;

public class StreamCodingTest {

    @Test
    public void encryptedStreamRoundTrips() throws Exception {
        byte[] data = "An encrypted stream of some length, not a multiple of eight.\n".getBytes("ASCII");
        RSAKeyPair key = new RSAKeyPair(128);
        // each stream draws its own session key: several rounds meet keys with the top bit set
        for (int round = 0; round < 8; round++) {
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        OutputStream eout = new EncryptedOutputStream(key.getPublicKey(), sealed);
        StreamUtils.copy(new ByteArrayInputStream(data), eout);
        eout.close();

        InputStream din = new RSAInputStream(key, new ByteArrayInputStream(sealed.toByteArray()));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        StreamUtils.copy(din, plain);
        assertArrayEquals(data, plain.toByteArray());
        }
    }
}
