/*
 * Tests the FTP client in two ways. Some tests run against a live server named by the ftp.test.url
 * property, each working in a new folder of its own. Others run against a small scripted server
 * that replays fixed replies keyed by command. The live tests cover a transfer that holds back
 * other commands and a connection on a second port. The scripted ones cover multi-line greetings,
 * login replies, SYST handling, the listing parser chosen and error messages.
 */
package com.torlaria.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeNotNull;

import com.torlaria.fs.PosixInode;
import com.torlaria.fs.PosixParser;
import com.torlaria.fs.PosixParser_Default;
import com.torlaria.fs.PosixParser_UNIX;
import com.torlaria.fs.PosixParser_WINDOWS_NT;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The FTP client against vsftpd (started by .ci/ftpserver.sh; the property
 * ftp.test.url names it) and against a scripted server for the replies
 * vsftpd never gives.
 */
public class FTPTest {
    /**
     * Folder made for the current live test; it is set again on each call to vsftpd().
     */
    private String dir;

    /** The vsftpd under test, with a fresh folder dir; without one the test is skipped. */
    private URL vsftpd() throws Exception {
        String server = System.getProperty("ftp.test.url");
        assumeNotNull(server);
        URL url = new URL(server);
        // nanoTime makes the folder name new for each run.
        dir = url.getPath() + "ftptest" + System.nanoTime();
        new FTP(url).makeDirectory(dir);
        return url;
    }

    @Test
    public void commandsWaitForAnOpenTransfer() throws Exception {
        final FTP ftp = new FTP(vsftpd());
        // put returns an open stream, and the transfer stays open until that stream is closed.
        OutputStream out = ftp.put(dir + "/z");
        // FTPException is checked, so it is rethrown unchecked inside the lambda.
        Thread other = new Thread(() -> {
            try {
                ftp.delete(dir + "/z");
            } catch (FTPException e) {
                throw new RuntimeException(e);
            }
        });
        other.start();
        other.join(500);
        // A thread still alive after 500 ms shows that delete waits while the upload is open.
        assertTrue(other.isAlive());
        out.write(1);
        out.close();
        other.join(5000);
        // An empty listing shows the delete ran after the one-byte file was written.
        assertEquals(0, ftp.list(dir, dir).length);
    }

    @Test
    public void usesActiveModeWhenPassiveIsRefused() throws Exception {
        URL url = vsftpd();
        // Same host on the port one above the live server's; put and list are expected to work
        // there too.
        FTP ftp = new FTP(new URL("ftp", url.getHost(), url.getPort() + 1, "/"));
        ftp.put(dir + "/p").close();
        assertEquals("p", ftp.list(dir, dir)[0].getPath().getName());
    }

    /** A scripted server: greets, then answers each command by its first word. */
    private static URL scriptedServer(String greeting, Map<String, String> answers) throws Exception {
        // A free port bound to loopback, with a backlog of 5.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // The whole greeting is sent before any command is read, so a multi-line
                    // greeting arrives as one block.
                    out.print(greeting);
                    out.flush();
                    new Thread(() -> {
                        try {
                            for (String line; (line = in.readLine()) != null;) {
                                // A command with no scripted answer gets 502 No.
                                out.print(answers.getOrDefault(line.split(" ")[0], "502 No.\r\n"));
                                out.flush();
                            }
                        } catch (Exception e) {
                        }
                    }).start();
                }
            } catch (Exception e) {
            }
        });
        // Daemon, so the accept loop does not keep the JVM running after the tests.
        t.setDaemon(true);
        t.start();
        return new URL("ftp", "127.0.0.1", server.getLocalPort(), "/");
    }

    @Test
    public void asksTheHookWhenSystIsUnknownAndParsesReplies() throws Exception {
        Map<String, String> answers = new HashMap<>();
        answers.put("USER", "230 Logged in.\r\n");
        answers.put("TYPE", "200 OK\r\n");
        answers.put("SYST", "215 VMS\r\n");
        answers.put("PWD", "257 \"/a \"\"b\"\"\" is current.\r\n");
        FTP ftp = new FTP(scriptedServer("120-Wait\r\n120 a moment\r\n220-Hello\r\nthere\r\n220 ready\r\n", answers));
        final List<FTP> asked = new ArrayList<>();
        // The hook receives the FTP object itself and names the system to use in place of SYST's
        // VMS.
        ftp.setHook(f -> {
            asked.add(f);
            return "Windows_NT";
        });
        ftp.connect();
        // The hook is asked exactly once, with this client.
        assertEquals(List.of(ftp), asked);
        assertTrue(ftp.getParser() instanceof PosixParser_WINDOWS_NT);
        // The PWD reply's doubled quotes come back single: "/a ""b""" gives /a "b".
        assertEquals("/a \"b\"", ftp.getWorkingDirectory());

        FTP noAnswer = new FTP(ftp.getUrl());
        noAnswer.setHook(f -> null);
        // getParser is called without connect; a hook that answers null gives the default parser.
        assertEquals(PosixParser_Default.class, noAnswer.getParser().getClass());

        // an OS/400 listing's blank line names no entry
        FTP os400 = new FTP(ftp.getUrl());
        os400.setHook(f -> "OS/400");
        PosixParser parser = os400.getParser();
        // The parser picked by the hook's answer reads a file line, a blank line and a directory
        // line.
        PosixInode[] listing = parser.parseAll(parser.toUri("/"),
          new StringReader("QSYS 1024 03/04/99 10:00:00 *STMF a.txt\n\nQSYS *DIR lib/\n"));
        assertEquals(2, listing.length);
        assertEquals("a.txt", listing[0].getPath().getName());
        assertTrue(listing[1].isDirectory());
    }

    @Test
    public void knownSystemNeedsNoHookAndUserNeedsAccount() throws Exception {
        Map<String, String> answers = new HashMap<>();
        answers.put("USER", "331 Password.\r\n");
        answers.put("PASS", "230 Logged in.\r\n");
        answers.put("TYPE", "200 OK\r\n");
        answers.put("SYST", "215 UNIX Type: L8\r\n");
        URL server = scriptedServer("220 ready\r\n", answers);
        FTP ftp = new FTP(server, "u", "p");
        ftp.setHook(f -> {
            // The hook throws, so any call to it fails the test: UNIX Type: L8 must be known
            // without it.
            throw new AssertionError();
        });
        assertEquals(PosixParser_UNIX.class, ftp.getParser().getClass());

        // answers is the same map the server thread reads, so the next connection gets 332 for
        // PASS.
        answers.put("PASS", "332 Need account.\r\n");
        try {
            new FTP(server, "u", "p").connect();
            fail();
        } catch (FTPException e) {
            // The exception's message is the reply line without its CRLF.
            assertEquals("332 Need account.", e.getMessage());
        }
    }
}
