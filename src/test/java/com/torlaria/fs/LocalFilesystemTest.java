/*
 * Exercises LocalFilesystem on a temporary tree of folders, files and two relative symbolic links.
 * It then tests FSFile and RemoteFileSystemView, which map java.io.File calls onto the same
 * Filesystem. setUp rebuilds the tree before each test, and each test checks what the Filesystem
 * methods report against what java.io.File sees on disk. The first test expects the local
 * filesystem to be a UnixFilesystem, so the tree and its links assume a Unix host.
 */
package com.torlaria.fs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.filechooser.FileSystemView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LocalFilesystemTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Filesystem fs;
    private File root;
    private URI dir;

    @Before
    public void setUp() throws IOException {
        root = tmp.getRoot();
        // mkdirs creates both sub and sub/deeper in one call.
        new File(root, "sub/deeper").mkdirs();
        write(new File(root, "sub/data.txt"), "twelve bytes");
        write(new File(root, "top.txt"), "abc");
        // The link targets are relative, so each resolves against the folder holding the link:
        // link points to sub/data.txt and dirlink to sub.
        Files.createSymbolicLink(new File(root, "link").toPath(), new File("sub/data.txt").toPath());
        Files.createSymbolicLink(new File(root, "dirlink").toPath(), new File("sub").toPath());
        fs = LocalFilesystem.getInstance();
        dir = fs.parsePath(root.getPath());
    }

    /**
     * This helper is shared with the other filesystem tests. FileWriter uses the platform charset,
     * so ASCII text gives one byte per character: "abc" is 3 bytes and "twelve bytes" is 12.
     */
    static void write(File f, String text) throws IOException {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    @Test
    public void listsNamesSizesDatesAndFolders() throws IOException {
        assertTrue(fs instanceof UnixFilesystem);
        // A link to a folder is listed with the folders and a link to a file with the files.
        // Listing order is not fixed, so both arrays are sorted before comparing.
        String[] dirs = fs.listDirectories(dir), files = fs.listFilesOnly(dir);
        Arrays.sort(dirs);
        Arrays.sort(files);
        assertArrayEquals(new String[] { "dirlink", "sub" }, dirs);
        assertArrayEquals(new String[] { "link", "top.txt" }, files);
        URI top = dir.resolve("top.txt");
        assertEquals(3, fs.length(top));
        // The two times may differ by up to 60000 ms and the test still passes.
        assertEquals(new File(root, "top.txt").lastModified(), fs.lastModified2(top), 60000);
        assertTrue(fs.isDirectory(dir.resolve("sub")));
        assertTrue(fs.isFile2(top));
        assertArrayEquals(new String[] { "deeper" }, fs.listDirectories(dir.resolve("sub")));
    }

    @Test
    public void linksResolveToTheirTargets() throws IOException {
        URI link = dir.resolve("link");
        assertTrue(fs.isLink(link));
        assertFalse(fs.isLink(dir.resolve("top.txt")));
        // resolveLink gives the target as a URI under dir, and length follows the link to the
        // 12-byte file.
        assertEquals(dir.resolve("sub/data.txt"), fs.resolveLink(link));
        assertEquals(12, fs.length(link));
        assertTrue(fs.isDirectory(dir.resolve("dirlink")));
        assertArrayEquals(new String[] { "data.txt" }, fs.listFilesOnly(dir.resolve("dirlink")));
    }

    @Test
    public void aMissingPathIsNeitherFoundNorListed() throws IOException {
        URI missing = dir.resolve("missing");
        assertFalse(fs.exists(missing));
        // A missing folder lists as null, not as an empty array, through both Filesystem and
        // FSFile.
        assertNull(fs.listFilesOnly(missing));
        assertNull(new FSFile(fs, missing).list());
        try {
            fs.openInput(missing);
            // This AssertionError is thrown inside the try but is not caught, because the catch
            // takes only FileNotFoundException.
            throw new AssertionError("opened a missing file");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void aFileWrittenThroughTheFilesystemIsListed() throws IOException {
        // Absence is checked first, so the later listing shows that closing the FSFile stream is
        // what created the file.
        assertFalse(Arrays.asList(fs.listFilesOnly(dir)).contains("new.txt"));
        OutputStream out = new FSFile(fs, dir.resolve("new.txt")).openOutputStream();
        out.write("data".getBytes());
        out.close();
        assertTrue(Arrays.asList(fs.listFilesOnly(dir)).contains("new.txt"));
        assertEquals(4, fs.length(dir.resolve("new.txt")));
    }

    @Test
    public void aFolderChangedOnDiskIsListedAgain() throws IOException {
        URI sub = dir.resolve("sub");
        assertArrayEquals(new String[] { "deeper" }, fs.listDirectories(sub));
        File folder = new File(root, "sub");
        new File(folder, "later").mkdir();
        // The folder's modification time is moved 2000 ms forward, so the change shows in its time
        // as well as in its entries. The second listing must then include "later".
        folder.setLastModified(folder.lastModified() + 2000);
        String[] dirs = fs.listDirectories(sub);
        Arrays.sort(dirs);
        assertArrayEquals(new String[] { "deeper", "later" }, dirs);
        assertTrue(fs.isDirectory(sub));
    }

    @Test
    public void fsFileMapsFileCallsToTheFilesystem() {
        FSFile sub = new FSFile(root.getPath() + "/sub");
        FSFile data = new FSFile(sub, "data.txt");
        assertTrue(sub.isDirectory());
        assertTrue(data.isFile() && data.exists() && data.canRead());
        assertEquals(12, data.length());
        assertEquals("data.txt", data.getName());
        assertEquals(sub, data.getParentFile());
        // An FSFile built from the filesystem and data's parent equals the one built from the path
        // string.
        assertEquals(sub, new FSFile(fs, data.getParent()));
        assertEquals(new File(root, "sub/data.txt").getPath(), data.getPath());
        // This comparison is not sorted, so it relies on the order that list returns.
        assertArrayEquals(new String[] { "deeper", "data.txt" }, sub.list());
        // The child name holds a slash, so mkdirs has to make both a and a/b.
        FSFile made = new FSFile(sub, "a/b");
        assertTrue(made.mkdirs());
        assertTrue(new File(root, "sub/a/b").isDirectory());
        assertTrue(made.renameTo(new FSFile(sub, "a/c")));
        assertTrue(new FSFile(sub, "a/c").delete());
        assertFalse(new File(root, "sub/a/c").exists());
    }

    @Test
    public void fileSystemViewListsAFolderAndItsSubFolders() throws IOException {
        FileSystemView view = new RemoteFileSystemView();
        File folder = view.createFileObject(root.getPath());
        File[] entries = view.getFiles(folder, true);
        // The four entries are sub, top.txt, link and dirlink.
        assertEquals(4, entries.length);
        File sub = view.getChild(folder, "sub");
        assertTrue(view.isTraversable(sub));
        assertEquals("deeper", view.getFiles(sub, true)[0].getName());
        assertEquals(folder, view.getParentDirectory(sub));
    }
}
