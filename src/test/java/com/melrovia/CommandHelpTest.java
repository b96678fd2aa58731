/*
 * Feeds command scripts to CommandHelp.processStream and checks what they print and build. The run
 * helper swaps System.out and System.err for in-memory streams around each script, so the tests
 * can read both outputs. One script mounts a temporary folder, edits the tree, prints help and
 * writes an image, which isoinfo then reads back. Another script checks that a bad line is
 * reported on System.err with its number and that the lines after it still run.
 */
package com.melrovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.StringTokenizer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandHelpTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the script and returns what it printed to System.out and System.err. */
    static String[] run(CommandHelp script, String text) {
        // Each stream is wrapped in an autoflushing PrintStream, so nothing printed stays buffered
        // when the streams are read.
        ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
        PrintStream oldOut = System.out, oldErr = System.err;
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try {
            script.processStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        } finally {
            // Restored in the finally block so that a script that throws does not leave the whole
            // JVM printing into these buffers.
            System.setOut(oldOut);
            System.setErr(oldErr);
        }
        return new String[] { out.toString(), err.toString() };
    }

    @Test
    public void scriptWritesAnImageOfAFolderThatIsoinfoReadsBack() throws Exception {
        File folder = tmp.newFolder("src");
        new File(folder, "Sub Folder").mkdir();
        Files.write(new File(folder, "Sub Folder/Notes.txt").toPath(), "notes".getBytes());
        Files.write(new File(folder, "keep.txt").toPath(), "kept".getBytes());
        Files.write(new File(folder, "skip.bak").toPath(), "left out".getBytes());
        File image = new File(tmp.getRoot(), "out.iso");

        // The .bak file is removed after the mount, so the listing must lack skip.bak while
        // keep.txt and the mkdir'd /Empty remain.
        String[] output = run(new CommandHelp(),
                "# a folder and an empty one, without the .bak files\n"
                + "set volumeName SCRIPTED\n"
                + "mount / \"" + folder + "\"\n"
                + "mkdir /Empty\n"
                + "remove /*.bak\n"
                + "help\n"
                + "write \"" + image + "\"\n");
        assertEquals("", output[1]);
        // The commands are split on commas, spaces and tabs. Prefixing the output with a newline
        // lets a command printed on the very first line still match "\n" plus its name.
        StringTokenizer commands = new StringTokenizer(
                Messages.getUiBundle().getString("scripter.commands"), ", \t");
        while (commands.hasMoreTokens())
            assertTrue(("\n" + output[0]).contains("\n" + commands.nextToken()));

        assertTrue(LayoutWriterTest.isoinfo(image, "-d").contains("Volume id: SCRIPTED"));
        String listing = LayoutWriterTest.isoinfo(image, "-R", "-f");
        assertTrue(listing, listing.contains("/Sub Folder/Notes.txt"));
        assertTrue(listing, listing.contains("/keep.txt"));
        assertTrue(listing, listing.contains("/Empty"));
        assertFalse(listing, listing.contains("skip.bak"));
        assertEquals("notes", LayoutWriterTest.isoinfo(image, "-R", "-x", "/Sub Folder/Notes.txt"));
    }

    @Test
    public void badLinesAreReportedWithTheirNumbersAndCommentsSkipped() {
        CommandHelp script = new CommandHelp();
        String[] output = run(script,
                "# set volumeName COMMENT\n"
                + "frob /x\n"
                + "mount /x\n"
                + "set volumeName AFTER\n");
        assertEquals("Line 2: unknown command \"frob\"; help lists the commands.\n"
                + "Line 3: missing argument; usage: mount <folder> <local folder> [platform]\n",
                output[1].replace("\r", ""));
        assertEquals("AFTER", script.commands.getInfo().getVolumeName());
    }
}
