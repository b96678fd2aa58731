/*
 * Round-trips data through the package's stream codecs: RSA-sealed streams written by
 * EncryptedOutputStream and read by RSAInputStream, DES streams cut short or checked against a
 * known block, and Base64 output read back by the UU decoder. Each writer goes into a byte array
 * and is closed or flushed before the bytes are read back.
 */
package com.torlaria.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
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
        // Closing before reading sealed makes sure the last partial block of the text is written
        // out.
        eout.close();

        InputStream din = new RSAInputStream(key, new ByteArrayInputStream(sealed.toByteArray()));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        StreamUtils.copy(din, plain);
        assertArrayEquals(data, plain.toByteArray());
        }
    }

    @Test
    public void encryptedStreamIsReadFromASourceThatDeliversOneByteAtATime() throws Exception {
        byte[] data = "Read in small pieces, as a network delivers it.\n".getBytes("ASCII");
        RSAKeyPair key = new RSAKeyPair(128);
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        OutputStream eout = new EncryptedOutputStream(key.getPublicKey(), sealed);
        eout.write(data);
        eout.close();

        // Only bulk reads are cut to one byte; read() with no arguments still goes straight to the
        // array stream, so the decoder has to loop over short array reads.
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(sealed.toByteArray())) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        StreamUtils.copy(new RSAInputStream(key, trickle), plain);
        assertArrayEquals(data, plain.toByteArray());
    }

    @Test(timeout = 10000, expected = EOFException.class)
    public void desStreamCutInsideABlockEndsInsteadOfHanging() throws Exception {
        byte[] key = { 1, 2, 3, 4, 5, 6, 7, 8 };
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        OutputStream dout = new DesOutputStream(sealed, key, DesOutputStream.MODE_ENCRYPT);
        dout.write("sixteen bytes...".getBytes("ASCII"));
        dout.close();
        // Sixteen bytes of text make two DES blocks; dropping the last four bytes leaves the final
        // block incomplete, so reading must end with EOFException, and the timeout catches a hang
        // instead.
        byte[] cut = new byte[sealed.size() - 4];
        System.arraycopy(sealed.toByteArray(), 0, cut, 0, cut.length);

        InputStream din = new DesInputStream(new ByteArrayInputStream(cut), key, DesInputStream.MODE_DECRYPT);
        while (din.read() != -1) {
        }
    }

    @Test
    public void desStreamBlocksAreStandardDes() throws Exception {
        // the FIPS 81 example: key 0123456789abcdef, "Now is t" -> 3fa40e8a984d4815
        byte[] key = { 0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef };
        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        OutputStream dout = new DesOutputStream(sealed, key, DesOutputStream.MODE_ENCRYPT);
        dout.write("Now is t".getBytes("ASCII"));
        // Flush, not close, so the buffer holds only what the one full block produced; the whole
        // buffer is compared, including a byte of 8 ahead of the eight cipher bytes.
        dout.flush();
        assertArrayEquals(new byte[] { 8, 0x3f, (byte) 0xa4, 0x0e, (byte) 0x8a, (byte) 0x98, 0x4d, 0x48, 0x15 },
                sealed.toByteArray());
    }

    @Test
    public void base64EncodingIsReadBackByTheDecoder() {
        // Three bytes give four characters, and two bytes are padded with '=' to four.
        assertEquals("TWFu", Base64Encoder.encode("Man".getBytes()));
        assertEquals("TWE=", Base64Encoder.encode("Ma".getBytes()));
        // Lengths 40 to 44 cover each remainder modulo 3, so every padding case is decoded; the
        // byte values wrap from i*37+len.
        for (int len = 0; len < 5; len++) {
            byte[] b = new byte[len + 40];
            for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 37 + len);
            assertArrayEquals(b, UUEncodeInputStream.decode(Base64Encoder.encode(b)));
        }
    }
}
