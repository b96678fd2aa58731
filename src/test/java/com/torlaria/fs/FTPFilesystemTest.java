/*
 * Runs FTPFilesystem against a live FTP server named by the ftp.test.url property and skips every
 * test when it is unset. setUp makes a new folder for each test, path resolves names inside it,
 * and write creates or appends a file through the filesystem's output streams. The tests upload,
 * list, download, rename and delete, watch the progress events the FTP client reports, and check
 * that server errors surface as FTPException with the server's reply.
 */
package com.torlaria.fs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeNotNull;

import com.torlaria.net.FTP;
import com.torlaria.net.FTPException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * FTPFilesystem against vsftpd (started by .ci/ftpserver.sh; the property
 * ftp.test.url names its writable folder).
 */
public class FTPFilesystemTest {
    private URL url;
    private String dir;
    private final List<Integer> events = new ArrayList<>();
    private FTPFilesystem fs;

    @Before
    public void setUp() throws Exception {
        String server = System.getProperty("ftp.test.url");
        // Without the property the test is skipped, not failed.
        assumeNotNull(server);
        url = new URL(server);
        FTP ftp = new FTP(url);
        // Only the event types are kept, in the order the client reports them.
        ftp.addProgressListener(e -> events.add(e.getType()));
        fs = new FTPFilesystem(ftp);
        // nanoTime makes the folder name differ between runs, so leftovers from earlier runs do
        // not collide.
        dir = url.getPath() + "fstest" + System.nanoTime();
        // setUp fails if the folder cannot be made, since every path in the tests lies inside it.
        assertTrue(fs.makeDirectory(path("")));
    }

    private URI path(String name) {
        return fs.parsePath(dir + name);
    }

    private void write(String name, String text, boolean append) throws Exception {
        // Appending opens the existing file; otherwise a new file is created or replaced. Closing
        // the stream ends the transfer.
        OutputStream out = append ? fs.openOutput(path(name), true) : fs.createOutput(path(name));
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void uploadsListsAndDownloadsWithEvents() throws Exception {
        write("/a.txt", "hello", false);
        write("/a.txt", " world", true);
        assertArrayEquals(new String[] { "a.txt" }, fs.listFilesOnly(path("")));
        // "hello" plus the appended " world" gives 11 bytes.
        assertEquals(11, fs.length(path("/a.txt")));
        InputStream in = fs.openInput(path("/a.txt"));
        assertEquals("hello world", new String(in.readAllBytes(), "UTF-8"));
        in.close();
        assertTrue(events.containsAll(List.of(0, 1, 2, 3, 4)));
        // The last event reported after the download and close must be of type 2.
        assertEquals(2, (int) events.get(events.size() - 1));
    }

    @Test
    public void makesRenamesAndRemovesFoldersAndFiles() throws Exception {
        write("/a", "", false);
        assertTrue(fs.makeDirectory(path("/sub")));
        assertArrayEquals(new String[] { "sub" }, fs.listDirectories(path("")));
        assertArrayEquals(new String[] { "a" }, fs.listFilesOnly(path("")));
        assertTrue(fs.isDirectory(path("/sub")));

        assertTrue(fs.rename(path("/a"), path("/sub/b")));
        // Once the only file has moved, the folder lists null for files rather than an empty
        // array.
        assertNull(fs.listFilesOnly(path("")));
        assertArrayEquals(new String[] { "b" }, fs.listFilesOnly(path("/sub")));
        assertTrue(fs.delete2(path("/sub/b")));
        assertNull(fs.listFilesOnly(path("/sub")));
        assertTrue(fs.removeDirectory(path("/sub")));
        assertNull(fs.listDirectories(path("")));
        // Deleting a file that is already gone must return false, not throw.
        assertTrue(!fs.delete2(path("/sub/b")));
    }

    @Test
    public void missingFileAndBadPasswordEndInFTPException() throws Exception {
        try {
            fs.openInput(path("/missing"));
            fail();
        } catch (FTPException e) {
            // The exception message is the server's reply to the failed open.
            assertEquals("550 Failed to open file.", e.getMessage());
        }
        FTPFilesystem other = new FTPFilesystem(new FTP(url, "nosuchuser", "wrong"));
        try {
            // The login failure appears only on the first operation, not when the filesystem is
            // created.
            other.openInput(path("/missing"));
            fail();
        } catch (FTPException e) {
            assertEquals("530 Login incorrect.", e.getMessage());
            // The exception carries its connection, here to the server on the local host.
            assertEquals("127.0.0.1", e.getConnection().getHost());
        }
    }
}
