/*
 * Generates a fresh key pair and runs an EncryptedSocket client against an ElGamalServerSocket on
 * the loopback address. It sends text each way and then over many further connections. The key
 * files are removed in the finally block, even if a send fails. send writes on one socket and
 * reads back on the other the number of bytes it wrote.
 */
package com.torlaria.net;

import static org.junit.Assert.assertEquals;

import com.torlaria.crypto.KeyGenerator;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class EncryptedSocketTest {
    private static String send(Socket from, Socket to, String text) throws Exception {
        OutputStream out = from.getOutputStream();
        out.write(text.getBytes("UTF-8"));
        out.flush();
        // text.length() counts chars, which equals the UTF-8 byte count only for ASCII text such
        // as every string sent here; readFully blocks until that many bytes arrive.
        byte[] got = new byte[text.length()];
        new DataInputStream(to.getInputStream()).readFully(got);
        return new String(got, "UTF-8");
    }

    @Test
    public void carriesDataBothWaysOnLoopback() throws Exception {
        // The client finds serverkey_public.ser on the class path, the server
        // serverkey_private.ser in the working directory.
        File classes = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        KeyGenerator.main(new String[] { "256", new File(classes, "serverkey").getPath() });
        File privateKey = new File("serverkey_private.ser");
        Files.move(new File(classes, privateKey.getName()).toPath(), privateKey.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system choose a free port, read back with getLocalPort; the client is
        // opened before accept because accept blocks this single thread until a connection
        // arrives.
        try (ServerSocket server = new ElGamalServerSocket(0, 1, loopback);
                Socket client = new EncryptedSocket(loopback, server.getLocalPort());
                Socket served = server.accept()) {
            assertEquals("hello, server", send(client, served, "hello, server"));
            assertEquals("hello, client", send(served, client, "hello, client"));
            // each connection draws its own 64-bit session key; one in 256 or so starts with a 0 byte
            for (int i = 0; i < 2000; i++)
                try (Socket next = new EncryptedSocket(loopback, server.getLocalPort());
                        Socket nextServed = server.accept()) {
                    // At about one in 256, 2000 connections give some eight keys with a leading 0
                    // byte on average.
                    assertEquals("key " + i, send(next, nextServed, "key " + i));
                }
        } finally {
            privateKey.delete();
            new File(classes, "serverkey_public.ser").delete();
        }
    }
}
