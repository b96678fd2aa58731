/*
 * Feeds BinHex and MacBinary bytes through PatternFileDecoder, wrapped as a StreamEntity at the
 * root, and checks what comes back. A valid header decodes to an HfsEntity whose name, Finder type
 * and creator and data are compared as one string; a header that fails its CRC must leave the file
 * as a NamedEntry with its bytes unchanged and a message on stderr. The last test checks that a
 * pooled buffer is not handed out twice.
 */
package com.melrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * BinHex and MacBinary files through the decoder of the HFS options, PatternFileDecoder.
 */
public class MacFileDecoderTest {

    /**
     * A MacBinary II file "Mac File" of type TEXT, creator MACA and data "hello\n"; 0x1022 is the
     * CRC-16/XMODEM of bytes 0-123 (Python's binascii.crc_hqx); macutils' macsave reads it.
     */
    public static byte[] macBinary() {
        // A 128-byte header followed by the 6 data bytes.
        byte[] file = new byte[128 + 6];
        // Byte 1 holds the name length, 8, for the 8 name bytes copied from offset 2.
        file[1] = 8;
        System.arraycopy("Mac File".getBytes(), 0, file, 2, 8);
        // Type and creator take bytes 65 to 72, four letters each.
        System.arraycopy("TEXTMACA".getBytes(), 0, file, 65, 8);
        // Byte 86 is set to 6, the length of the data placed at offset 128.
        file[86] = 6;
        // Both version bytes, 122 and 123, are set to 129.
        file[122] = file[123] = (byte) 129;
        file[124] = 0x10;
        file[125] = 0x22;
        System.arraycopy("hello\n".getBytes(), 0, file, 128, 6);
        return file;
    }

    static StreamSource decode(String name, byte[] data) {
        StreamEntity file = new StreamEntity(EntityURI.getRoot2().resolve(name), new ByteArraySource(data));
        return new PatternFileDecoder(true).decode(file.getUri(), file, true);
    }

    static String data(StreamSource source) throws IOException {
        try (InputStream in = source.openStream()) {
            // ISO-8859-1 keeps every byte as one char, so byte-for-byte comparisons hold.
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }

    static String describe(StreamSource source) throws IOException {
        // Only decoded results are HfsEntity; calling this on a refused file would throw
        // ClassCastException.
        HfsEntity entity = (HfsEntity) source;
        return entity.getName() + " " + entity.getFinderInfo().getType() + "/" + entity.getFinderInfo().getCreator()
            + " " + data(source);
    }

    @Test
    public void binHexAndMacBinaryFilesDecodeWhenTheirHeaderCrcHolds() throws IOException {
        StreamSource hqx = decode("hello.hqx", TextAndHqxTest.HELLO_HQX.getBytes("ISO-8859-1"));
        assertTrue(hqx instanceof BinHexEntity);
        assertEquals("hello.txt TEXT/MACA Hello, BinHex!\n" + "A".repeat(24) + "\u0090 run\n", describe(hqx));
        StreamSource bin = decode("hello.bin", macBinary());
        assertTrue(bin instanceof MacBinaryEntry);
        assertEquals("Mac File TEXT/MACA hello\n", describe(bin));
    }

    @Test
    public void aHeaderWhoseCrcFailsIsRefusedAndTheFileKeptAsItIs() throws IOException {
        String hqx = TextAndHqxTest.HELLO_HQX.replace("849K", "849L"); // type TEXT becomes another
        byte[] bin = macBinary();
        // Byte 68 is the last letter of the type, so "TEXT" becomes "TEXU" and the stored CRC no
        // longer matches the header.
        bin[68] = 'U';
        PrintStream saved = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Stderr is swapped for a buffer and restored in finally, so a failing decode cannot leave
        // the JVM's stderr redirected.
        System.setErr(new PrintStream(err, true));
        StreamSource[] decoded;
        try {
            decoded = new StreamSource[] { decode("hello.hqx", hqx.getBytes("ISO-8859-1")), decode("hello.bin", bin) };
        } finally {
            System.setErr(saved);
        }
        assertTrue(err.toString(), err.toString().contains("BinHex: CRC mismatch"));
        assertTrue(err.toString(), err.toString().contains("MacBinary: CRC mismatch"));
        // Both refused files come back as plain NamedEntry instances, and their streams give back
        // the exact input bytes.
        assertTrue(decoded[0] instanceof NamedEntry && decoded[1] instanceof NamedEntry);
        assertEquals(hqx, data(decoded[0]));
        assertEquals(new String(bin, "ISO-8859-1"), data(decoded[1]));
    }

    @Test
    public void aBinHexStreamClosedTwiceGivesItsBufferBackOnce() throws IOException {
        InputStream in = decode("hello.hqx", TextAndHqxTest.HELLO_HQX.getBytes("ISO-8859-1")).openStream();
        in.close();
        // A second close must not return the stream's buffer to the pool again.
        in.close();
        // If the buffer had been returned twice, these two streams could share it and interleaved
        // reads would mix "aa" and "bb"; reading a, b, a proves each has its own.
        InputStream a = new BufferedPoolInputStream(new ByteArrayInputStream("aa".getBytes()));
        InputStream b = new BufferedPoolInputStream(new ByteArrayInputStream("bb".getBytes()));
        assertEquals('a', a.read());
        assertEquals('b', b.read());
        assertEquals('a', a.read());
    }
}
