/*
 * Runs the main methods of EncodedText and HqxInputStream with System.out captured and compares
 * their output with fixed text, and checks that HqxInputStream throws EOFException when its input
 * ends inside a group. HELLO_HQX is shared with MacFileDecoderTest.
 */
package com.melrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TextAndHqxTest {

    /** hello.txt as Debian macutils "binhex -d" writes it: 45 data bytes, a run of 24 'A' and a literal 0x90. */
    static final String HELLO_HQX = "(This file must be converted; you knew that already.)\n\n"
        + ":#@KPE'a[,R4iG!\"849K868&$33#3\"5d!!!!!+be)C@aXEb`J3QPZ5'9i)3T\"N\"L\n"
        + "3!#\"bG@i+V$-!!!:\n";

    /**
     * Swaps System.out for a buffer, restores it in finally even if main throws, and turns
     * platform line separators into "\n" so the expected strings hold on every system.
     */
    static String runMain(Runnable main) {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            main.run();
        } finally {
            System.setOut(saved);
        }
        return out.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    public void encodedTextMainTruncatesByEncodedLength() throws Exception {
        String out = runMain(() -> EncodedText.main(new String[0]));
        // The limit counts encoded bytes: ASCII keeps 10 one-byte chars, while UTF-8 keeps "The "
        // (4 bytes), the private-use char (3 bytes) and " qu" (3 bytes), 10 in all.
        assertEquals("String=The \ue000 quick brown fox jumped over the lazy dog\n"
            + "Truncated at 10 using ASCII\n    The \ue000 quic\n"
            + "Truncated at 10 using Unicode\n    The \ue000\n"
            + "Truncated at 10 using UTF8\n    The \ue000 qu\n", out);
    }

    @Test
    public void hqxMainDecodesBinHexFile() throws Exception {
        File hqx = File.createTempFile("hello", ".hqx");
        // The temporary file is deleted when the JVM exits rather than at the end of the test.
        hqx.deleteOnExit();
        try (FileOutputStream fos = new FileOutputStream(hqx)) {
            fos.write(HELLO_HQX.getBytes("ISO-8859-1"));
        }
        // main takes the file path and prints the decoded bytes as hex, which the assertion
        // compares.
        String out = runMain(() -> HqxInputStream.main(new String[] { hqx.getPath() }));
        // header (name, type TEXT, creator MACA, lengths, CRC), data with the run expanded, CRCs
        assertEquals("0968656c6c6f2e74787400544558544d41434100000000002d000000002b2d48656c\n"
            + "6c6f2c2042696e486578210a41414141414141414141414141414141414141414141\n"
            + "4141902072756e0aac330000", out);
    }

    @Test
    public void hqxEndOfFileInsideGroupFails() throws Exception {
        // These four characters stop before a group is complete, so reading must throw
        // EOFException instead of returning -1.
        HqxInputStream in = new HqxInputStream(new ByteArrayInputStream(":#@K".getBytes("ISO-8859-1")));
        try {
            while (in.read() != -1) {
            }
            // Reached only if the stream reports a normal end of input.
            fail("EOF inside a group must fail");
        } catch (EOFException expected) {
        }
    }
}
