/*
 * Builds disc layouts from files in a temporary folder with LayoutWriter, writes each layout's
 * image to a file and checks the image by running the external isoinfo tool on it. entries and
 * walk turn a factory's ISO, Joliet and HFS trees into strings that can be compared, serialize
 * writes objects into one Java serialization stream, and image writes the layout's root to a new
 * temporary file. Every test that calls isoinfo needs that tool on the path, because isoinfo fails
 * the test on any non-zero exit status.
 */
package com.melrovia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlaria.fs.URI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Layouts built with LayoutWriter, saved as a layout file saves them, and their images read back by isoinfo.
 */
public class LayoutWriterTest {

    /**
     * TemporaryFolder gives each test a new directory and deletes it afterwards, so input folders
     * and written images do not outlive the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static final URI ROOT = EntityURI.getRoot2();

    /** Each entry of the ISO, Joliet and HFS trees with its class and, for files, its size. */
    static List<String> entries(EntityFactory factory) {
        List<String> entries = new ArrayList<>();
        // Each mask gets its own PlatformContext, so the same factory is walked once per tree and
        // the three walks land one after another in a single list; comparing two such lists
        // compares all three trees in order.
        for (int mask : new int[] { PlatformContext.FS_ISO, PlatformContext.FS_JOLIET, PlatformContext.FS_MACHFS })
            walk(factory, new PlatformContext(mask), ROOT, entries);
        return entries;
    }

    static void walk(EntityFactory factory, PlatformContext context, URI dir, List<String> entries) {
        FsEntry[] list = factory.listEntries(dir, context);
        // A null listing counts as an empty one, so a directory the factory cannot list adds
        // nothing.
        for (int i = 0; list != null && i < list.length; i++) {
            // U+E001 in a path is shown as '/', and files get their data length appended: the
            // 4-byte "doc\n" gives "/Docs/doc.txt FileInfoEntity 4".
            entries.add(list[i].getUri().getPath().replace('\uE001', '/') + " " + list[i].getClass().getSimpleName()
                        + (list[i] instanceof StreamEntity ? " " + ((StreamEntity) list[i]).getDataLength() : ""));
            // Only BaseEntry instances are descended into, so the walk covers the whole tree depth
            // first.
            if (list[i] instanceof BaseEntry)
                walk(factory, context, list[i].getUri(), entries);
        }
    }

    static byte[] serialize(Object... objects) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // All objects go into one stream, so they must be read back in the same order; closing
        // before toByteArray flushes the data the object stream still buffers.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            for (Object object : objects)
                out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    File image(LayoutWriter layout) throws IOException {
        File image = tmp.newFile();
        try (OutputStream out = new FileOutputStream(image)) {
            layout.getRoot().writeImage(out);
        }
        return image;
    }

    public static String isoinfo(File image, String... options) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("isoinfo", "-i", image.getPath()));
        command.addAll(Arrays.asList(options));
        // Merging stderr into stdout puts isoinfo's error text into the assertion message and
        // leaves only one pipe to drain.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // ISO-8859-1 maps every byte to one char, so binary output such as extracted file data
        // decodes without loss.
        String output = new String(process.getInputStream().readAllBytes(), "ISO-8859-1");
        // The output is read to its end before waitFor, so a large output cannot fill the pipe and
        // stall the process.
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    @Test
    public void layoutSavedBySerializationIsReadBackWithItsSettingsAndEntries() throws Exception {
        File folder = tmp.newFolder("folder");
        new File(folder, "Docs").mkdir();
        Files.write(new File(folder, "Docs/doc.txt").toPath(), "doc\n".getBytes());
        Files.write(new File(folder, "secret.txt").toPath(), "secret\n".getBytes());
        LayoutWriter layout = new LayoutWriter();
        layout.addLocalPath(LayoutWriter.PLATFORM_SHARED, ROOT, folder.getPath());
        // The file is removed only from the Joliet tree, so the plain ISO listing must still show
        // it while the Joliet listing must not.
        layout.removeEntry(LayoutWriter.PLATFORM_JOLIET, ROOT.resolve("secret.txt"));
        layout.getInfo().setVolumeName("Saved");
        layout.getInfo().setIsoLevel(2);

        // Settings and factory are written and read in this order; swapping the two reads would
        // fail with a ClassCastException.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(serialize(layout.getInfo(), layout.getFactory())));
        LayoutWriter back = new LayoutWriter();
        back.setInfo((CDInfo) in.readObject());
        back.factory = (EntityFactory) in.readObject();

        // Comparing the serialized bytes of both CDInfo objects checks every serialized setting at
        // once, not just the volume name and ISO level.
        assertArrayEquals(serialize(layout.getInfo()), serialize(back.getInfo()));
        List<String> entries = entries(back.getFactory());
        assertEquals(entries(layout.getFactory()), entries);
        assertTrue(entries.toString(), entries.contains("/Docs/doc.txt FileInfoEntity 4"));
        File image = image(back);
        // The ISO tree stores names in upper case with a ";1" version, so "Saved" appears as SAVED
        // and doc.txt as DOC.TXT;1.
        assertTrue(isoinfo(image, "-d").contains("Volume id: SAVED\n"));
        assertEquals("doc\n", isoinfo(image, "-x", "/DOCS/DOC.TXT;1"));
        assertTrue(isoinfo(image, "-l").contains("SECRET.TXT;1"));
        assertFalse(isoinfo(image, "-J", "-l").contains("secret"));
    }

    @Test
    public void aSingleLocalFileIsMountedAsAFileAndAMissingPathAsNothing() throws Exception {
        File file = tmp.newFile("single.txt");
        Files.write(file.toPath(), "single\n".getBytes());
        File missing = new File(tmp.getRoot(), "missing");
        LayoutWriter layout = new LayoutWriter();
        layout.addLocalPath(LayoutWriter.PLATFORM_SHARED, ROOT, file.getPath());
        // The missing path must be accepted without an exception and must add no entry.
        layout.addLocalPath(LayoutWriter.PLATFORM_SHARED, ROOT, missing.getPath());
        File image = image(layout);
        // -R reads the Rock Ridge names, which keep the lower-case name of the single file.
        assertEquals("single\n", isoinfo(image, "-R", "-x", "/single.txt"));
        // Adding a missing path must not create it on disk.
        assertFalse(missing.exists());
    }

    @Test
    public void aSharedFileRenamedBesideAJolietFileKeepsItsOwnContent() throws Exception {
        File shared = tmp.newFolder("shared"), joliet = tmp.newFolder("joliet");
        Files.write(new File(shared, "a.txt").toPath(), "shared\n".getBytes());
        Files.write(new File(joliet, "a.txt").toPath(), "joliet\n".getBytes());
        LayoutWriter layout = new LayoutWriter();
        layout.addLocalPath(LayoutWriter.PLATFORM_SHARED, ROOT, shared.getPath());
        // Both folders hold a.txt, so the Joliet tree gets two entries with the same name.
        layout.addLocalPath(LayoutWriter.PLATFORM_JOLIET, ROOT, joliet.getPath());
        File image = image(layout);
        assertEquals("joliet\n", isoinfo(image, "-J", "-x", "/a.txt;1"));
        // The file from the shared folder is the one renamed, with a ".001" suffix, and still
        // holds its own content.
        assertEquals("shared\n", isoinfo(image, "-J", "-x", "/a.txt.001;1"));
    }
}
