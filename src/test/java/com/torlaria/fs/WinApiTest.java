/*
 * Drives the WinAPI native bindings through four paths: its main, the native input and output
 * streams, NativeWindowsFilesystem, and the error text for a missing file. Each test makes its own
 * files in a temporary folder and checks the results against the bytes it wrote.
 */
package com.torlaria.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlaria.util.WinAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs on the winapi stand-in library (stubs/native), found through java.library.path. */
public class WinApiTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mainPrintsVolumeFileInformationAndListing() throws Exception {
        new File(tmp.getRoot(), "sub").mkdir();
        LocalFilesystemTest.write(new File(tmp.getRoot(), "data.bin"), "12345");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output goes to a buffer while main runs, and the finally block restores it even if main
        // throws.
        System.setOut(new PrintStream(buf, true));
        try {
            WinAPI.main(new String[] { tmp.getRoot().getPath() + "/" });
        } finally {
            System.setOut(out);
        }
        String text = buf.toString();
        assertTrue(text, text.contains("Filesystem : ") && text.contains("    case sensitive"));
        // For the folder given, main prints the attribute value 16.
        assertTrue(text, text.contains("File Attr  : 16\n"));
        assertTrue(text, text.contains("\ndata.bin\n") && text.contains("\nsub\n"));
    }

    @Test
    public void nativeStreamsWriteAppendAndRead() throws IOException {
        String name = new File(tmp.getRoot(), "f").getPath();
        OutputStream out = new WinFileOutputStream(name);
        out.write("abc".getBytes());
        out.close();
        // The second stream opens in append mode, so "d" follows "abc" and the file holds the 4
        // bytes that getFileInformation reports.
        out = new WinFileOutputStream(name, true);
        out.write('d');
        out.flush();
        out.close();
        InputStream in = new WinFileInputStream(name);
        assertEquals('a', in.read());
        byte[] rest = new byte[10];
        // After one byte is read, a 10-byte read returns only the 3 bytes that remain, and the
        // next read gives -1 at the end.
        assertEquals(3, in.read(rest, 0, 10));
        assertEquals("bcd", new String(rest, 0, 3));
        assertEquals(-1, in.read());
        in.close();
        assertEquals(4, WinAPI.getFileInformation(name).fileSize);
    }

    @Test
    public void nativeWindowsFilesystemListsAndReadsThroughWinApi() throws IOException {
        new File(tmp.getRoot(), "sub").mkdir();
        LocalFilesystemTest.write(new File(tmp.getRoot(), "a.txt"), "hello");
        LocalFilesystemTest.write(new File(tmp.getRoot(), ".hidden"), "");
        NativeWindowsFilesystem fs = new NativeWindowsFilesystem();
        // The folder path is given with a drive prefix and backslashes, the form this filesystem
        // parses.
        URI dir = fs.parsePath("Z:" + tmp.getRoot().getPath().replace('/', '\\'));
        assertTrue(fs.isDirectory(dir));
        assertEquals("sub", fs.listDirectories(dir)[0]);
        // The two files are a.txt and .hidden; sub is listed only among the folders.
        assertEquals(2, fs.listFilesOnly(dir).length);
        URI a = dir.resolve("a.txt");
        assertEquals(5, fs.length(a));
        assertEquals(0, fs.getAttributes(a) & 4);
        // The attribute bit 4 is set for the dot-named file and clear for a.txt.
        assertEquals(4, fs.getAttributes(dir.resolve(".hidden")) & 4);
        assertEquals("hello", new String(fs.openInput(a).readAllBytes()));
    }

    @Test
    public void aMissingFileGivesTheWindowsError() {
        String missing = new File(tmp.getRoot(), "missing").getPath();
        try {
            WinAPI.getFileAttributes(missing);
            throw new AssertionError("no error for a missing file");
        } catch (IOException e) {
            // The message carries error code 2, a code name and the path, followed by what was
            // being done.
            assertEquals("OSErr(2,code=file_not_found,path=" + missing + "), getting file attributes", e.getMessage());
        }
    }
}
