/*
 * Checks the archive filesystems: TarFilesystem over an archive made by the tar command,
 * JarFilesystem over ZIP files written here, and AppleUnixFilesystem.wrapIfHfs, which leaves a
 * plain ZIP as it is and turns one with a __MACOSX companion into an HFSFilesystem. Each test
 * builds its archive in a temporary folder and reads names, sizes, dates, links, Finder info and
 * forks back through the Filesystem API. makeTar needs the tar command and symbolic link support.
 */
package com.torlaria.fs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveFilesystemTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A TAR archive made by tar of top/a/b/deep.txt, top/a/f.txt, top/a/lnk -> f.txt and top/a/dirlnk -> b. */
    private File makeTar() throws Exception {
        File top = tmp.newFolder("top");
        new File(top, "a/b").mkdirs();
        LocalFilesystemTest.write(new File(top, "a/b/deep.txt"), "deep");
        LocalFilesystemTest.write(new File(top, "a/f.txt"), "hello");
        // The link targets are relative, so inside the archive they resolve against top/a.
        Files.createSymbolicLink(new File(top, "a/lnk").toPath(), new File("f.txt").toPath());
        Files.createSymbolicLink(new File(top, "a/dirlnk").toPath(), new File("b").toPath());
        File tar = new File(tmp.getRoot(), "t.tar");
        // -C makes the archive's paths start at "top/" instead of the absolute temporary path.
        Process p = new ProcessBuilder("tar", "cf", tar.getPath(), "-C", tmp.getRoot().getPath(), "top").start();
        // A failing tar call fails the test here instead of leaving a broken archive.
        assertEquals(0, p.waitFor());
        return tar;
    }

    private static void zip(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    @Test
    public void tarMainPrintsTheTree() throws Exception {
        File tar = makeTar();
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            TarFilesystem.main(new String[] { tar.getPath() });
        } finally {
            System.setOut(out);
        }
        String tree = buf.toString().replace(System.lineSeparator(), "\n");
        // Only the start of the tree has a fixed order; the other entries of "a" are checked with
        // contains.
        assertTrue(tree, tree.startsWith("+-top\n| +-a\n| | +-b\n| | | +-deep.txt\n| | +-"));
        assertTrue(tree, tree.contains("| | +-f.txt\n") && tree.contains("| | +-lnk\n"));
        // The directory link is printed as a folder with its target's contents.
        assertTrue(tree, tree.contains("| | +-dirlnk\n| | | +-deep.txt\n"));
        // Eight lines: top, a, b, deep.txt, f.txt, lnk, dirlnk and the deep.txt reached through
        // dirlnk.
        assertEquals(tree, 8, tree.split("\n").length);
    }

    @Test
    public void tarTypesComeFromTheTypeFlag() throws Exception {
        TarFilesystem fs = new TarFilesystem(makeTar().getPath());
        URI a = fs.resolvePath("top/a");
        assertTrue(fs.isDirectory(a));
        assertFalse(fs.isDirectory(a.resolve("f.txt")));
        assertTrue(fs.isLink(a.resolve("lnk")));
        assertEquals(a.resolve("f.txt"), fs.resolveLink(a.resolve("lnk")));
        // The length of a link is that of its target: the 5 bytes of "hello".
        assertEquals(5, fs.length(a.resolve("lnk")));
        // A path through the directory link reaches the 4-byte deep.txt.
        assertEquals(4, fs.length(a.resolve("dirlnk/deep.txt")));
        InputStream in = fs.openInput(a.resolve("b/deep.txt"));
        assertEquals("deep", new String(in.readAllBytes()));
        in.close();
    }

    @Test
    public void zipListsNamesSizesDatesAndFolders() throws Exception {
        File file = tmp.newFile("z.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        ZipEntry entry = new ZipEntry("docs/guide/intro.txt");
        entry.setTime(1500000000000L);
        zip.putNextEntry(entry);
        zip.write("introduction".getBytes());
        zip.closeEntry();
        zip(zip, "readme", "r".getBytes());
        zip.close();

        // This archive has no __MACOSX companion, so wrapIfHfs must return the JarFilesystem
        // itself.
        Filesystem fs = AppleUnixFilesystem.wrapIfHfs(new JarFilesystem(file.getPath()));
        assertTrue(fs instanceof JarFilesystem);
        URI root = fs.getRootDirectory();
        // "docs" and "guide" exist only as parts of the entry's path, yet are listed as
        // directories.
        assertArrayEquals(new String[] { "docs" }, fs.listDirectories(root));
        assertArrayEquals(new String[] { "readme" }, fs.listFilesOnly(root));
        assertArrayEquals(new String[] { "guide" }, fs.listDirectories(root.resolve("docs")));
        URI intro = root.resolve("docs/guide/intro.txt");
        assertEquals(12, fs.length(intro));
        assertEquals(1500000000000L, fs.lastModified2(intro));
        assertEquals("introduction", new String(fs.openInput(intro).readAllBytes()));
        // A folder that is not in the archive lists as null rather than an empty array.
        assertNull(fs.listFilesOnly(root.resolve("docs/missing")));
        assertFalse(fs.exists(root.resolve("docs/missing")));
    }

    @Test(expected = IOException.class)
    public void aMissingArchiveDoesNotOpen() throws Exception {
        // Opening a file that does not exist must throw IOException from the constructor.
        new JarFilesystem(new File(tmp.getRoot(), "missing.zip").getPath());
    }

    @Test
    public void appleDoubleFilesGiveFinderInfoAndResourceFork() throws Exception {
        // The first 8 bytes hold type and creator; byte 8 is a flag that later shows up in
        // getAttributes.
        byte[] info = new byte[32];
        System.arraycopy("TEXTttxt".getBytes(), 0, info, 0, 8);
        info[8] = 0x40;
        // A 26-byte header (4+4+16+2), two 12-byte entry descriptors, 32 bytes of Finder info and
        // a 4-byte fork.
        ByteBuffer dbl = ByteBuffer.allocate(26 + 24 + 32 + 4);
        dbl.putInt(0x00051607).putInt(0x00020000).put(new byte[16]).putShort((short) 2);
        // The first descriptor points at offset 50 (26+24) for 32 bytes, the second at offset 82
        // (50+32) for 4 bytes, matching the order of the data that follows.
        dbl.putInt(9).putInt(50).putInt(32).putInt(2).putInt(82).putInt(4).put(info).put("RSRC".getBytes());
        File file = tmp.newFile("mac.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip(zip, "a/f.txt", "data".getBytes());
        // The companion sits under __MACOSX at the same path with "._" before the file name.
        zip(zip, "__MACOSX/a/._f.txt", dbl.array());
        zip.close();

        JarFilesystem jar = new JarFilesystem(file.getPath());
        // The __MACOSX entry makes wrapIfHfs return an HFSFilesystem, so the cast holds.
        HFSFilesystem fs = (HFSFilesystem) AppleUnixFilesystem.wrapIfHfs(jar);
        URI root = fs.getRootDirectory(), f = root.resolve("a/f.txt");
        // __MACOSX is not listed among the root's folders.
        assertArrayEquals(new String[] { "a" }, fs.listDirectories(root));
        assertEquals("TEXT", fs.getType(f));
        assertEquals("ttxt", fs.getCreator(f));
        assertEquals(4, fs.getSize(f));
        // openInputStream gives the 4-byte fork from the companion, "RSRC", not the file's data.
        assertEquals("RSRC", new String(fs.openInputStream(f).readAllBytes()));
        assertEquals(4, fs.getAttributes(f) & 4);
        // A directory has no bytes to read, so readBytes gives null.
        assertNull(fs.readBytes(root.resolve("a")));
    }
}
