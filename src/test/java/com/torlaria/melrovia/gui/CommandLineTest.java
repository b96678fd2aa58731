/*
 * The tests fall in two groups. The first runs CDEveryWhere's main in a child JVM through main()
 * and checks printed text and exit codes. The second repeats main's work after the licence check
 * by calling folderFactory and writeNoGui directly, then reads each image back with isoinfo. exit
 * holds the last run's code, to be checked after each call. Tests that need a display or an FTP
 * server are skipped when those are absent.
 */
package com.torlaria.melrovia.gui;

import static com.melrovia.LayoutWriterTest.isoinfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.apple.mrj.MRJFileUtils;
import com.melrovia.CDInfo;
import com.melrovia.EntityFactory;
import com.melrovia.EntityURI;
import com.melrovia.FilesystemEntityFactory;
import com.melrovia.IsoImageWriter;
import com.melrovia.LayoutWriter;
import com.melrovia.MacHFSEntityFactory;
import com.melrovia.MacTypeCodes;
import com.melrovia.PatternFileDecoder;
import com.melrovia.PlatformEntityFactory;
import com.melrovia.VerboseWriteListener;
import com.torlaria.fs.FSFile;
import com.torlaria.fs.FTPFilesystem;
import com.torlaria.fs.Filesystem;
import com.torlaria.fs.LocalFilesystem;
import com.torlaria.net.FTP;
import com.torlaria.util.LangArgs;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CDEveryWhere's command line. Options and exits: the real main in a process of its own, with a
 * home of its own that holds no licence key file, so the command-line modes end at the licence
 * check (exit 510). Their work is run here by the calls main makes after that check, and each
 * image is read back by isoinfo.
 */
public class CommandLineTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The exit code of the last run of main, as the system gives it (its low eight bits). */
    int exit;

    /**
     * Runs main and returns what it printed. With agree the run is a first start under the
     * display, the licence agreement it shows answered by its button.
     */
    String main(boolean agree, String... args) throws Exception
    {
        // Each run gets a new folder, set as both user.home and HOME, so no earlier run's licence
        // or settings are seen.
        File home = tmp.newFolder();
        List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + home,
                "-cp", System.getProperty("java.class.path")));
        // With agree, the child runs MainWindowTest.Answered, which needs a display; otherwise the
        // child runs headless.
        if (agree)
            Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        else
            command.add("-Djava.awt.headless=true");
        command.add((agree ? MainWindowTest.Answered.class : CDEveryWhere.class).getName());
        command.addAll(Arrays.asList(args));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("HOME", home.getPath());
        Process process = builder.start();
        // A child still running after 60 s is killed and the test fails.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail("main did not end");
        }
        exit = process.exitValue();
        // Output is read after the process ends. ISO-8859-1 keeps every byte as one char.
        return new String(process.getInputStream().readAllBytes(), "ISO-8859-1");
    }

    /**
     * This is the exact refusal line that main prints and also writes to its log.
     */
    static final String REFUSED = "You must have a standard or professional license to use the command line functions.";

    @Test
    public void helpxAddsTheHiddenOptionsAndLangIsTakenOutFirst() throws Exception
    {
        // -lang=de is taken out before the other arguments are parsed, so -helpx still works and
        // exits 0.
        String out = main(false, "-lang=de", "-helpx");
        assertEquals(0, exit);
        assertTrue(out, out.startsWith("Usage: com.torlaria.melrovia.gui.CDEveryWhere"));
        assertTrue(out, out.contains("\n    -hfs.alloc=X ") && out.contains("\n    -link.dups=true|false "));
    }

    @Test
    public void badArgumentsExit500() throws Exception
    {
        String out = main(false, "-bogus");
        // Exit codes are cut to their low 8 bits: 500 & 0xff is 244.
        assertEquals(500 & 0xff, exit);
        assertTrue(out, out.startsWith("Usage: ") && out.endsWith("\nInvalid argument: -bogus\n"));
        // a third argument, an option value that does not parse, a language that is no ISO 639 code
        assertEquals("\nInvalid argument: c\n", main(false, "a", "b", "c"));
        assertEquals(500 & 0xff, exit);
        assertEquals("Bad parameter -fs=isoX\n", main(false, "-fs=isoX"));
        assertEquals(500 & 0xff, exit);
        assertTrue(main(false, "-lang=zz").endsWith("\nInvalid argument: -lang=zz\n"));
        assertEquals(500 & 0xff, exit);
    }

    @Test
    public void langSetsTheDefaultLocale()
    {
        Locale old = Locale.getDefault();
        try {
            // main's first call
            assertEquals(Arrays.asList("-nogui"), Arrays.asList(LangArgs.withoutLangArgs(new String[] { "-lang=de,CH", "-nogui" })));
            assertEquals(new Locale("de", "CH"), Locale.getDefault());
        } finally {
            // The old locale is restored so that other tests keep theirs.
            Locale.setDefault(old);
        }
    }

    @Test
    public void noguiWithoutLicenceExits510AndLogsToTheLogFile() throws Exception
    {
        File log = new File(tmp.getRoot(), "cdew.log");
        File image = new File(tmp.getRoot(), "out.iso");
        String out = main(true, "-log=" + log, "-nogui", tmp.newFolder("in").getPath(), image.getPath());
        // 510 & 0xff is 254.
        assertEquals(510 & 0xff, exit);
        assertEquals(REFUSED + "\n", out);
        // The log gets the same line as standard output, and no image is written.
        assertEquals(REFUSED + "\n", new String(Files.readAllBytes(log.toPath())));
        assertFalse(image.exists());
    }

    @Test
    public void imageWithTheWindowWithoutLicenceExits510BeforeTheInputIsLookedAt() throws Exception
    {
        // a missing input would exit 503 behind the check
        assertEquals(REFUSED + "\n", main(true, new File(tmp.getRoot(), "missing").getPath(), "out.iso"));
        assertEquals(510 & 0xff, exit);
    }

    @Test
    public void scriptWithoutLicenceExits510() throws Exception
    {
        File script = tmp.newFile("script.txt");
        assertEquals(REFUSED + "\n", main(true, "-script=" + script));
        assertEquals(510 & 0xff, exit);
    }

    // Behind the licence check: the calls main makes for each input

    /** main's source for a folder. */
    static EntityFactory folderFactory(Filesystem fs, String path) throws Exception
    {
        // The filesystem entities are wrapped first by Mac HFS handling with a PatternFileDecoder,
        // then by the platform layer.
        return new PlatformEntityFactory(new MacHFSEntityFactory(
                new FilesystemEntityFactory(fs, fs.parsePath(path)), new PatternFileDecoder(true)));
    }

    /** main's -nogui writing. */
    static void writeNoGui(CDInfo info, EntityFactory rf, String outFile) throws Exception
    {
        IsoImageWriter writer = new IsoImageWriter(info, rf);
        File oFile = new FSFile(outFile);
        OutputStream fos = new FileOutputStream(oFile);
        // The output file is given the ISO Mac type before the image is written.
        MRJFileUtils.setFileType(oFile, MacTypeCodes.isoType);
        writer.addListener(new VerboseWriteListener(false));
        writer.writeImage(fos);
        fos.close();
    }

    @Test
    public void folderImage() throws Exception
    {
        File in = tmp.newFolder("Source");
        new File(in, "Docs").mkdir();
        Files.write(new File(in, "Docs/read me.txt").toPath(), "hello\n".getBytes());
        File iFile = new FSFile(in.getPath());
        assertTrue(iFile.exists() && iFile.isDirectory());
        // a path that is not there is no input: main exits 503
        assertFalse(new FSFile(new File(in, "missing").getPath()).exists());

        // -fs=iso2,joliet -joliet.autorun=setup.exe
        CDInfo info = new CDInfo();
        info.setIsoEnabled(true);
        info.setIsoLevel(2);
        info.setRockRidgeEnabled(false);
        info.setJolietEnabled(true);
        info.setMacHFSEnabled(false);
        info.setJolietAutorun("setup.exe");
        File image = new File(tmp.getRoot(), "folder.iso");
        writeNoGui(info, folderFactory(LocalFilesystem.getInstance(), in.getPath()), image.getPath());

        String d = isoinfo(image, "-d");
        assertTrue(d, d.contains("Joliet with UCS level 1 found") && d.contains("NO Rock Ridge present"));
        // ISO names come out uppercased with the space dropped, as /DOCS/README.TXT;1, while
        // Joliet keeps "read me.txt". The autorun setting adds an AUTORUN.INF with CRLF line ends.
        assertEquals("hello\n", isoinfo(image, "-x", "/DOCS/README.TXT;1"));
        assertEquals("hello\n", isoinfo(image, "-J", "-x", "/Docs/read me.txt;1"));
        assertEquals("[autorun]\r\nopen=setup.exe\r\n", isoinfo(image, "-J", "-x", "/AUTORUN.INF;1"));
    }

    @Test
    public void layoutImage() throws Exception
    {
        File cde = tmp.newFile("saved.cde");
        File folder = tmp.newFolder("folder");
        Files.write(new File(folder, "doc.txt").toPath(), "doc\n".getBytes());
        LayoutWriter layout = new LayoutWriter();
        // The folder's contents are placed at the layout root, which is why doc.txt is read as
        // /doc.txt.
        layout.addLocalPath(LayoutWriter.PLATFORM_SHARED, EntityURI.getRoot2(), folder.getPath());
        layout.getInfo().setVolumeName("Saved");
        // saved as the window saves a layout: settings, files, sources
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cde))) {
            out.writeObject(layout.getInfo());
            out.writeObject(layout.getFactory());
            // The third object is an empty list; the test, like main's calls, reads back only the
            // first two.
            out.writeObject(new ArrayList<Object>());
        }

        File iFile = new FSFile(cde.getPath());
        assertTrue(iFile.exists() && !iFile.isDirectory());
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(cde.getPath()));
        CDInfo info = (CDInfo) ois.readObject();
        EntityFactory rf = (EntityFactory) ois.readObject();
        ois.close();
        File image = new File(tmp.getRoot(), "layout.iso");
        writeNoGui(info, rf, image.getPath());

        // The volume name Saved comes out as SAVED.
        assertTrue(isoinfo(image, "-d").contains("Volume id: SAVED\n"));
        // Reading with -R works here, so the layout's settings include Rock Ridge.
        assertEquals("doc\n", isoinfo(image, "-R", "-x", "/doc.txt"));
    }

    @Test
    public void ftpFolderImage() throws Exception
    {
        String server = System.getProperty("ftp.test.url");
        // This test is skipped unless the ftp.test.url property is set.
        Assume.assumeNotNull(server);
        FTPFilesystem upload = new FTPFilesystem(new FTP(new URL(server)));
        // nanoTime gives each run a fresh folder name on the same server.
        String folder = new URL(server).getPath() + "cli" + System.nanoTime();
        assertTrue(upload.makeDirectory(upload.parsePath(folder)));
        try (OutputStream out = upload.createOutput(upload.parsePath(folder + "/remote.txt"))) {
            out.write("remote\n".getBytes());
        }

        // main's calls for ftp://host:port/folder/
        URL url = new URL(new URL(server), folder + "/");
        // The folder path passed to folderFactory is a slash followed by the URL's file part.
        String dir = "/" + url.getFile();
        Filesystem fs = new FTPFilesystem(new FTP(url));
        File image = new File(tmp.getRoot(), "ftp.iso");
        // A default CDInfo is used, and the -R read shows that Rock Ridge is on by default.
        writeNoGui(new CDInfo(), folderFactory(fs, dir), image.getPath());

        assertEquals("remote\n", isoinfo(image, "-R", "-x", "/remote.txt"));
    }

    @Test(timeout = 60000)
    public void imageWithTheWindowClosesItsProgressDialogWhenDone() throws Exception
    {
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // A fresh user.home makes this a first start, so the licence agreement appears before the
        // writer runs.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        // the writer asks the licence for its limits: a first start, so the agreement comes first
        MainWindowTest.press("I Agree");
        File in = tmp.newFolder("in");
        Files.write(new File(in, "a.txt").toPath(), "a\n".getBytes());
        File image = new File(tmp.getRoot(), "window.iso");

        // returns once the modal progress dialog has closed itself
        MainRootPane.startImageTask(null, new IsoImageWriter(new CDInfo(), folderFactory(LocalFilesystem.getInstance(), in.getPath())),
                new FSFile(image.getPath()), true);
        // The image is read only after startImageTask has returned.
        assertEquals("a\n", isoinfo(image, "-R", "-x", "/a.txt"));
    }
}
