/*
 * Writes images with IsoImageWriter from folders in a temporary directory and checks them with
 * external tools: isoinfo for the ISO 9660, Joliet and Rock Ridge trees, and hmount, hls, hcopy
 * and humount for the HFS volume. run starts each tool with HOME pointing at the temporary root
 * and returns its merged output, and text turns those bytes into a String. makeFolder builds the
 * shared sample tree, factory wraps it for the writer, and writeImage writes a CDInfo's image to a
 * fresh file. Beyond file names and contents, the tests cover which volumes CDInfo enables, sort
 * and date modes, raw descriptor bytes, listener events, error handling and two system properties.
 */
package com.melrovia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torlaria.fs.Filesystem;
import com.torlaria.fs.LocalFilesystem;
import com.torlaria.fs.URI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Images written by IsoImageWriter, read back by isoinfo (Debian genisoimage) and hfsutils.
 */
public class IsoImageWriterTest {

    /**
     * Each test gets a new folder, which also serves as HOME for the HFS tools.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Shows how names change at each ISO level: ALONGMIX.TEX at level 1,
     * ALONGMIXEDCASEFILENAME.TEXT at level 2, and unchanged at level 3.
     */
    static final String LONG_NAME = "A Long Mixed-Case File Name.text";

    /** Nested folders, a few files, one empty; the 1 MB file lets hfsutils accept the HFS volume. */
    File makeFolder() throws IOException {
        // The space and mixed case make the top folder appear as SOURCEFO at level 1 and
        // SOURCEFOLDER at level 2.
        File root = tmp.newFolder("Source Folder");
        new File(root, "Docs/Deep/Deeper").mkdirs();
        write(new File(root, "Readme.txt"), "hello world\n".getBytes());
        // Readme.txt and README.TXT become the same uppercase ISO name, so one of them is listed
        // as README.001.
        write(new File(root, "README.TXT"), "upper\n".getBytes());
        write(new File(root, "empty.dat"), new byte[0]);
        write(new File(root, "Docs/" + LONG_NAME), "long name\n".getBytes());
        write(new File(root, "Docs/Deep/Deeper/bottom.txt"), "deep\n".getBytes());
        // The fixed seed gives the same 1048576 bytes on every run; they are compared byte for
        // byte after extraction.
        byte[] big = new byte[1 << 20];
        new Random(1).nextBytes(big);
        write(new File(root, "Docs/big.bin"), big);
        return root;
    }

    static void write(File file, byte[] data) throws IOException {
        Files.write(file.toPath(), data);
    }

    static EntityFactory factory(File folder) throws IOException {
        Filesystem lfs = LocalFilesystem.getInstance();
        // The folder is the factory's only root, so it appears as "/Source Folder" in the trees
        // rather than as the image's root.
        return new MacHFSEntityFactory(new FilesystemEntityFactory(lfs, new URI[] { lfs.parsePath(folder.getPath()) }));
    }

    File writeImage(CDInfo info, File folder, WriteListener listener) throws IOException {
        return writeImage(info, factory(folder), listener);
    }

    File writeImage(CDInfo info, EntityFactory factory, WriteListener listener) throws IOException {
        IsoImageWriter writer = new IsoImageWriter(info, factory);
        // The listener is added before writeImage, so it hears every event from the start of the
        // build.
        if (listener != null)
            writer.addListener(listener);
        File image = tmp.newFile();
        // try-with-resources closes the file even when writeImage throws, and the exception still
        // reaches the caller; the error test relies on that.
        try (OutputStream out = new FileOutputStream(image)) {
            writer.writeImage(out);
        }
        return image;
    }

    static CDInfo isoOnly(int level) {
        // Joliet, Rock Ridge and HFS are all turned off, so the image holds a single ISO 9660
        // volume at the given level.
        CDInfo info = new CDInfo();
        info.setIsoLevel(level);
        info.setJolietEnabled(false);
        info.setRockRidgeEnabled(false);
        info.setMacHFSEnabled(false);
        return info;
    }

    byte[] run(String... command) throws Exception {
        // Merging stderr into stdout means a tool's error text is captured too. The exit status is
        // ignored; callers judge by the output alone.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // hmount keeps the current volume under $HOME
        builder.environment().put("HOME", tmp.getRoot().getPath());
        Process process = builder.start();
        // All output is read before waitFor, so a tool that fills the pipe cannot block while it
        // waits for a reader.
        byte[] output = process.getInputStream().readAllBytes();
        process.waitFor();
        return output;
    }

    String text(String... command) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so binary output such as file contents
        // survives unchanged.
        return new String(run(command), StandardCharsets.ISO_8859_1);
    }

    /** The extent isoinfo lists for a name, e.g. "[     35 00]  A.TXT;1" */
    static int extent(String listing, String name) {
        // For the example line, the text between the brackets trims to "35 00" and its first field
        // gives 35. The name must be followed by a space.
        for (String line : listing.split("\n"))
            if (line.endsWith("]  " + name + " "))
                return Integer.parseInt(line.substring(line.indexOf('[') + 1, line.indexOf(']')).trim().split(" +")[0]);
        // Fails with the whole listing so the missing name can be seen.
        throw new AssertionError(name + " not in " + listing);
    }

    @Test
    public void consoleWriteListenerWritesAnImageThatIsoinfoAndHfsutilsReadBack() throws Exception {
        File folder = makeFolder();
        String image = tmp.getRoot() + "/image.iso";
        // The default settings write Joliet, Rock Ridge and an HFS volume, as the checks below
        // show.
        ConsoleWriteListener.main(new String[] { folder.getPath(), image });

        String info = text("isoinfo", "-d", "-i", image);
        assertTrue(info, info.contains("Joliet with UCS level 1 found"));
        assertTrue(info, info.contains("Rock Ridge signatures version 1 found"));
        // Volume size in 2048-byte blocks must equal the file length divided by 2048.
        assertTrue(info, info.contains("Volume size is: " + new File(image).length() / 2048 + "\n"));

        String iso = text("isoinfo", "-l", "-i", image);
        // (?s) lets .* span lines; both names of the colliding pair must appear, README.001 first.
        assertTrue(iso, iso.matches("(?s).*\\]  README\\.001;1 .*\\]  README\\.TXT;1 .*"));
        assertTrue(iso, iso.contains("Directory listing of /SOURCEFO/DOCS/DEEP/DEEPER/"));
        String rr = text("isoinfo", "-R", "-l", "-i", image);
        assertTrue(rr, rr.matches("(?s).*-rw-r--r-- [^\n]* 0 [^\n]*empty\\.dat .*"));
        // 10 is the length of "long name\n" as Rock Ridge lists it.
        assertTrue(rr, rr.matches("(?s).* 10 [^\n]*" + LONG_NAME + " .*"));
        assertTrue(rr, rr.contains("Directory listing of /Source Folder/Docs/Deep/Deeper/"));
        String joliet = text("isoinfo", "-J", "-l", "-i", image);
        assertTrue(joliet, joliet.matches("(?s).* 1048576 [^\n]*big\\.bin;1 .*"));

        byte[] big = Files.readAllBytes(new File(folder, "Docs/big.bin").toPath());
        // The same data must come out through the ISO, Rock Ridge and Joliet paths alike.
        assertArrayEquals(big, run("isoinfo", "-x", "/SOURCEFO/DOCS/BIG.BIN;1", "-i", image));
        assertArrayEquals(big, run("isoinfo", "-R", "-x", "/Source Folder/Docs/big.bin", "-i", image));
        assertArrayEquals(big, run("isoinfo", "-J", "-x", "/Source Folder/Docs/big.bin;1", "-i", image));
        assertEquals("deep\n", text("isoinfo", "-J", "-x", "/Source Folder/Docs/Deep/Deeper/bottom.txt;1", "-i", image));

        String mount = text("hmount", image);
        // CDROM is the volume name a default CDInfo produces.
        assertTrue(mount, mount.contains("Volume name is \"CDROM\""));
        String hfs = text("hls", "-lR", ":");
        assertTrue(hfs, hfs.contains(":Source Folder:Docs:Deep:Deeper:"));
        // The two numbers are resource and data fork sizes: 0, and 5 for "deep\n".
        assertTrue(hfs, hfs.matches("(?s).* 0 +5 [^\n]*bottom\\.txt\n.*"));
        File copy = new File(tmp.getRoot(), "big.copy");
        text("hcopy", "-r", ":Source Folder:Docs:big.bin", copy.getPath());
        assertArrayEquals(big, Files.readAllBytes(copy.toPath()));
        // Drops the current volume that hmount recorded under HOME.
        text("humount");
    }

    @Test
    public void namesAreTranslatedForEachIsoLevel() throws Exception {
        File folder = makeFolder();
        // One row per level: volume id, top folder, long file name, and the colliding README.
        String[][] expected = {
            { "MY_DISC", "SOURCEFO", "ALONGMIX.TEX;1", "README.001;1" },
            { "MY_DISC", "SOURCEFOLDER", "ALONGMIXEDCASEFILENAME.TEXT;1", "README.001;1" },
            { "My Disc", "Source Folder", LONG_NAME + ";1", "Readme.txt;1" } };
        for (int level = 1; level <= 3; level++) {
            CDInfo info = isoOnly(level);
            info.setVolumeName("My Disc");
            info.setPublisher("Pub, inc.");
            String image = writeImage(info, folder, null).getPath();
            String[] names = expected[level - 1];
            String descriptor = text("isoinfo", "-d", "-i", image);
            assertTrue(descriptor, descriptor.contains("Volume id: " + names[0] + "\n"));
            // Levels 1 and 2 uppercase the publisher; level 3 keeps its case.
            assertTrue(descriptor, descriptor.contains("Publisher id: " + (level < 3 ? "PUB, INC." : "Pub, inc.") + "\n"));
            String listing = text("isoinfo", "-l", "-i", image);
            // Starts at 2 because the volume id and folder name are checked separately.
            for (int i = 2; i < names.length; i++)
                assertTrue(listing, listing.contains("]  " + names[i] + " "));
            assertTrue(listing, listing.contains("Directory listing of /" + names[1] + "/"));
        }
    }

    @Test
    public void hfsNamesLoseTheirColonsAndAreCutTo31CharactersAndKeptUnique() throws Exception {
        File folder = makeFolder();
        // Both names run to 48 characters. HFS cuts them to 27 N's plus a 4-character suffix (31
        // in all): ".txt" for one, ".001" for the other so that they stay distinct.
        String longName = "N".repeat(40);
        write(new File(folder, longName + "-one.txt"), "1".getBytes());
        write(new File(folder, longName + "-two.txt"), "2".getBytes());
        // The colon is the HFS path separator, so it is dropped and the name becomes
        // colonname.txt.
        write(new File(folder, "colon:name.txt"), "c".getBytes());
        text("hmount", writeImage(new CDInfo(), folder, null).getPath());
        List<String> names = Arrays.asList(text("hls", "-1", ":Source Folder").split("\n"));
        String cut = "N".repeat(27);
        assertTrue(names.toString(), names.containsAll(Arrays.asList(cut + ".001", cut + ".txt", "colonname.txt")));
        text("humount");
    }

    @Test
    public void volumesAreWrittenAsCDInfoAsks() throws Exception {
        File folder = makeFolder();
        File iso = writeImage(isoOnly(1), folder, null);
        String info = text("isoinfo", "-d", "-i", iso.getPath());
        assertTrue(info, info.contains("NO Joliet present"));
        assertTrue(info, info.contains("NO Rock Ridge present"));
        // With HFS off, hmount finds no HFS volume in the image.
        assertTrue(text("hmount", iso.getPath()).contains("not a Macintosh HFS volume"));

        CDInfo hfsAndJoliet = new CDInfo();
        hfsAndJoliet.setRockRidgeEnabled(false);
        // The autorun file is expected only in the Joliet tree, with CRLF line ends; the plain ISO
        // listing must not contain it.
        hfsAndJoliet.setJolietAutorun("setup\\run.exe");
        File hybrid = writeImage(hfsAndJoliet, folder, null);
        assertEquals("[autorun]\r\nopen=setup\\run.exe\r\n",
                     text("isoinfo", "-J", "-x", "/AUTORUN.INF;1", "-i", hybrid.getPath()));
        assertFalse(text("isoinfo", "-l", "-i", hybrid.getPath()).contains("AUTORUN"));
        text("hmount", hybrid.getPath());
        assertTrue(text("hls", ":Source Folder").contains("Docs"));

        CDInfo hfsOnly = new CDInfo();
        // With ISO off, isoinfo finds no primary volume id and the data is reached through HFS
        // only.
        hfsOnly.setIsoEnabled(false);
        File mac = writeImage(hfsOnly, folder, null);
        assertFalse(text("isoinfo", "-d", "-i", mac.getPath()).contains("Volume id"));
        text("hmount", mac.getPath());
        assertTrue(text("hls", ":Source Folder:Docs").contains("big.bin"));
        text("humount");
    }

    @Test
    public void theNoticeOfDemoEntityFactoryIsOnEveryVolume() throws Exception {
        // The notice is read back at the root of the Rock Ridge, Joliet and HFS trees.
        File image = writeImage(new CDInfo(), new DemoEntityFactory("evaluation copy", "demoonly.txt", factory(makeFolder())), null);
        assertEquals("evaluation copy", text("isoinfo", "-R", "-x", "/demoonly.txt", "-i", image.getPath()));
        assertEquals("evaluation copy", text("isoinfo", "-J", "-x", "/demoonly.txt;1", "-i", image.getPath()));
        text("hmount", image.getPath());
        File copy = new File(tmp.getRoot(), "notice");
        text("hcopy", "-r", ":demoonly.txt", copy.getPath());
        assertEquals("evaluation copy", new String(Files.readAllBytes(copy.toPath())));
        text("humount");
    }

    @Test
    public void aHybridImageHoldsTheDataOfEachFileOnceForAllVolumes() throws Exception {
        File folder = makeFolder();
        long isoOnly = writeImage(isoOnly(1), folder, null).length();
        // Stored twice, big.bin alone would add 1048576 bytes, so a gap under 1 MB shows the
        // volumes share one copy of the data.
        assertTrue(writeImage(new CDInfo(), folder, null).length() - isoOnly < (1 << 20));
    }

    @Test
    public void binHexAndMacBinaryFilesGiveTheirDataForkUnderTheirMacNameAndType() throws Exception {
        File folder = makeFolder();
        write(new File(folder, "hello.hqx"), TextAndHqxTest.HELLO_HQX.getBytes("ISO-8859-1"));
        write(new File(folder, "file.bin"), MacFileDecoderTest.macBinary());
        File image = writeImage(new CDInfo(), folder, null);
        String rr = text("isoinfo", "-R", "-l", "-i", image.getPath());
        // The decoded files must appear under their Mac names with data forks of 45 and 6 bytes,
        // and the encoded names must be gone.
        assertTrue(rr, rr.matches("(?s).* 45 [^\n]*hello\\.txt .* 6 [^\n]*Mac File .*"));
        assertFalse(rr, rr.contains("hello.hqx") || rr.contains("file.bin"));
        text("hmount", image.getPath());
        String hfs = text("hls", "-l", ":Source Folder");
        // Type and creator come from the encoded files, and the resource fork is empty.
        assertTrue(hfs, hfs.matches("(?s).*f  TEXT/MACA +0 +6 [^\n]*Mac File\n.*"));
        assertTrue(hfs, hfs.matches("(?s).*f  TEXT/MACA +0 +45 [^\n]*hello\\.txt\n.*"));
        File copy = new File(tmp.getRoot(), "copy");
        text("hcopy", "-r", ":Source Folder:Mac File", copy.getPath());
        assertEquals("hello\n", new String(Files.readAllBytes(copy.toPath())));
        text("humount");
    }

    @Test
    public void sortOrdersPlaceFileDataByNameSizeOrDate() throws Exception {
        File folder = tmp.newFolder("sort");
        String[] names = { "a.txt", "b.txt", "c.txt" };
        int[] sizes = { 3000, 1000, 2000 };
        // Names sort a,b,c; sizes sort b,c,a; years sort a,c,b, so each key gives a different
        // order.
        long[] years = { 31, 33, 32 };
        for (int i = 0; i < 3; i++) {
            File file = new File(folder, names[i]);
            write(file, new byte[sizes[i]]);
            // years is long, so the millisecond product cannot overflow int; 31 years is
            // 977616000000 ms.
            file.setLastModified(years[i] * 365 * 24 * 3600 * 1000L);
        }
        // Expected order for each sort order: name up and down, size up (b 1000, c 2000, a 3000)
        // and down, date up (a 31, c 32, b 33) and down.
        String[] orders = { "abc", "cba", "bca", "acb", "acb", "bca" };
        for (int order = 0; order < orders.length; order++) {
            CDInfo info = isoOnly(1);
            info.setSortOrder(order);
            String listing = text("isoinfo", "-l", "-i", writeImage(info, folder, null).getPath());
            int[] extents = new int[3];
            for (int i = 0; i < 3; i++)
                extents[orders[order].charAt(i) - 'a'] = i;
            // Each pair ranked earlier must have the smaller extent in the listing.
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 3; j++)
                    if (extents[i] < extents[j])
                        assertTrue("order " + order + ": " + listing,
                            extent(listing, names[i].toUpperCase() + ";1") < extent(listing, names[j].toUpperCase() + ";1"));
        }
    }

    @Test
    public void dateModeOneStampsEveryRecordWithTheRecordingDate() throws Exception {
        File folder = tmp.newFolder("dates");
        File file = new File(folder, "old.txt");
        write(file, "old\n".getBytes());
        file.setLastModified(988675200000L); // 2001-05-01
        CDInfo info = isoOnly(1);
        info.setRockRidgeEnabled(true);
        // By default a file record keeps the file's own year, 2001.
        assertTrue(text("isoinfo", "-l", "-i", writeImage(info, folder, null).getPath()).matches("(?s).* 2001 [^\n]*OLD\\.TXT;1 .*"));
        info.setDateMode(1);
        String year = new java.text.SimpleDateFormat("yyyy").format(new java.util.Date());
        String listing = text("isoinfo", "-l", "-i", writeImage(info, folder, null).getPath());
        // After setDateMode(1), the record shows the current year instead of 2001.
        assertTrue(listing, listing.matches("(?s).* " + year + " [^\n]*OLD\\.TXT;1 .*"));
    }

    @Test
    public void descriptorsPlaceThePathTablesOfTheirTree() throws Exception {
        CDInfo info = isoOnly(1);
        info.setJolietEnabled(true);
        byte[] image = Files.readAllBytes(writeImage(info, makeFolder(), null).toPath());
        ByteBuffer bytes = ByteBuffer.wrap(image);
        // Sector 16 holds the primary descriptor and 17 the Joliet one. Offsets follow ISO 9660:
        // 80 volume size, 132 and 136 path table size, 140 and 148 the type L and M table
        // locations, 158 the root extent.
        for (int descriptor = 16; descriptor <= 17; descriptor++) {
            int base = descriptor * 2048;
            // order() changes the buffer's state, so every read sets its byte order first; the
            // read on the next line after that depends on the order set before it.
            assertEquals(image.length / 2048, bytes.order(ByteOrder.LITTLE_ENDIAN).getInt(base + 80));
            // root, "Source Folder", "Docs", "Deep", "Deeper": 8 bytes each plus the name padded to even
            int size = (descriptor == 16) ? 10 + 16 + 12 + 12 + 14 : 10 + 34 + 16 + 16 + 20;
            assertEquals(size, bytes.getInt(base + 132));
            assertEquals(size, bytes.order(ByteOrder.BIG_ENDIAN).getInt(base + 136));
            int rootExtent = bytes.order(ByteOrder.LITTLE_ENDIAN).getInt(base + 158);
            int typeL = bytes.getInt(base + 140) * 2048;
            int typeM = bytes.order(ByteOrder.BIG_ENDIAN).getInt(base + 148) * 2048;
            // the first entry of each table is the root: name length 1, then its extent
            assertEquals(1, image[typeL]);
            // Offset 2 skips the name length and attribute length bytes; type L is little-endian
            // and type M big-endian.
            assertEquals(rootExtent, bytes.order(ByteOrder.LITTLE_ENDIAN).getInt(typeL + 2));
            assertEquals(rootExtent, bytes.order(ByteOrder.BIG_ENDIAN).getInt(typeM + 2));
        }
    }

    @Test
    public void listenerHearsTheStepsInOrder() throws Exception {
        // Arrays and final locals let the anonymous listener record into them.
        final List<String> events = new ArrayList<>();
        final long[] size = new long[1];
        WriteListener listener = new WriteListenerAdapter() {
            public void onBuildStart(IsoImageWriter writer) { events.add("start"); }
            public void onVolume(IsoImageWriter writer, int type, long start, long length, long position) {
                events.add("volume" + type + "." + position);
            }
            public void onFound(IsoImageWriter writer, FsEntry entry) { events.add("found"); }
            public void onAllocate(IsoImageWriter writer, long start, long end, Visitor entity) { events.add("allocate"); }
            public void onImageSize(IsoImageWriter writer, long bytes) { events.add("size"); size[0] = bytes; }
            public void onWrite(IsoImageWriter writer, long start, long end, long position, Visitor file) { events.add("write"); }
            public void onDone(IsoImageWriter writer) { events.add("done"); }
        };
        File image = writeImage(new CDInfo(), makeFolder(), listener);
        // The reported size must match the written file exactly.
        assertEquals(image.length(), size[0]);
        assertTrue(events.contains("found"));
        // found events are dropped and runs of one event collapsed, so the expected list does not
        // depend on how many entries there are.
        events.removeIf("found"::equals);
        List<String> steps = new ArrayList<>();
        for (String event : events)
            if (steps.isEmpty() || !steps.get(steps.size() - 1).equals(event))
                steps.add(event);
        assertEquals("[start, volume0.0, volume0.1, volume1.0, volume1.1, volume2.0, volume2.1, allocate, size, write, done]",
                     steps.toString());
    }

    @Test
    public void aFailingFileIsRetriedSkippedOrAbortedAsTheListenerAnswers() throws Exception {
        final File folder = makeFolder();
        final File readme = new File(folder, "Readme.txt");
        for (final int mode : new int[] { WriteListener.MODE_RETRY, WriteListener.MODE_SKIP, WriteListener.MODE_DEFAULT }) {
            final List<String> errors = new ArrayList<>();
            WriteListener listener = new WriteListenerAdapter() {
                // Readme.txt is deleted once the size is known, so writing its data fails; onError
                // recreates it so a retry can succeed.
                public void onImageSize(IsoImageWriter writer, long bytes) { readme.delete(); }
                public int onError(IsoImageWriter writer, Exception e, String message) {
                    errors.add(message);
                    try {
                        write(readme, "hello world\n".getBytes());
                    } catch (IOException ignored) {
                    }
                    return mode;
                }
            };
            File image;
            try {
                CDInfo info = isoOnly(1);
                info.setRockRidgeEnabled(true);
                image = writeImage(info, folder, listener);
                assertTrue(mode != WriteListener.MODE_DEFAULT);
            } catch (IOException aborted) {
                assertEquals(WriteListener.MODE_DEFAULT, mode);
                assertEquals(1, errors.size());
                continue;
            }
            assertEquals(1, errors.size());
            assertTrue(errors.get(0), errors.get(0).endsWith("Readme.txt"));
            // Skipping leaves the 12 bytes set aside for the file as zeros; retrying writes the
            // recreated text.
            assertEquals(mode == WriteListener.MODE_RETRY ? "hello world\n" : "\0\0\0\0\0\0\0\0\0\0\0\0",
                         text("isoinfo", "-R", "-x", "/Source Folder/Readme.txt", "-i", image.getPath()));
            // Files after the failing one are still written.
            assertEquals("deep\n", text("isoinfo", "-x", "/SOURCEFO/DOCS/DEEP/DEEPER/BOTTOM.TXT;1", "-i", image.getPath()));
        }
    }

    @Test
    public void genSysUseAddsRockRidgeAndNoFilesStopsAtTheFirstFile() throws Exception {
        File folder = makeFolder();
        // Both properties are cleared in finally so they cannot leak into other tests.
        System.setProperty("iso.gensysuse", "true");
        System.setProperty("cdew.nofiles", "true");
        File image;
        try {
            image = writeImage(isoOnly(1), folder, null);
        } finally {
            System.clearProperty("iso.gensysuse");
            System.clearProperty("cdew.nofiles");
        }
        String info = text("isoinfo", "-d", "-i", image.getPath());
        // Rock Ridge appears even though isoOnly turned it off.
        assertTrue(info, info.contains("Rock Ridge signatures"));
        String listing = text("isoinfo", "-l", "-i", image.getPath());
        // The image may not extend past the start of BIG.BIN's data, yet the directory tree, down
        // to Deeper, is still present.
        assertTrue(image.length() <= 2048L * extent(listing, "BIG.BIN;1"));
        assertTrue(text("isoinfo", "-R", "-l", "-i", image.getPath()).contains("Deeper"));
    }
}
