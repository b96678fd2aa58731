/*
 * Drives a real main window through Swing: it clicks menu items, answers the file choosers and
 * option panes they open, and then checks the Shared volume's tree, the progress bar's text or the
 * files written to disk. One window is built for the whole class and kept in static fields. Each
 * test that builds a layout starts with newLayout so that earlier drops don't carry over. Helpers
 * that open modal dialogs click through invokeLater and then poll with waitFor. Reads of the tree
 * run on the event thread through invokeAndWait.
 */
package com.torlaria.melrovia.gui;

import static com.melrovia.LayoutWriterTest.isoinfo;
import static com.torlaria.melrovia.gui.MainWindowTest.find;
import static com.torlaria.melrovia.gui.MainWindowTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.swing.plaf.metal.MetalIconFactory;
import javax.swing.tree.TreePath;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.torlaria.dnd.DropEvent;
import com.torlaria.fs.LocalFilesystem;
import com.torlaria.splash.FTPConnectPanel;
import com.torlaria.splash.FileChooserField;
import com.torlaria.splash.FileSystemTreeModel;
import com.torlaria.splash.FilesystemView;

/**
 * The Files tab's jobs in the main window, unlicensed (the licence file "Not Yet" writes): sources
 * of each kind opened from the Sources menu and dropped on the Shared volume, the target menu's
 * dialogs, a layout saved, New and opened again, Image > Create image read back by isoinfo, the
 * Acrobat wizard and the bug report. Needs a display.
 */
public class FilesJobsTest
{
    /**
     * Temporary folder holding the sources the tests open or drop: docs with a.txt and sub/c.txt,
     * arch.zip and arch.tar.
     */
    static File data;
    static MainRootPane pane;
    static CDPropertiesPanel properties;
    static FilesPane files;
    /**
     * Set once in start and shared by every test; this is the tree view of the volume the target
     * list has selected when the window opens.
     */
    static TargetTreeListView shared;

    @BeforeClass
    public static void start() throws Exception
    {
        // Without a display the whole class is skipped, since the window below must show.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        File home = Files.createTempDirectory("cdewhome").toFile();
        // user.home points at a fresh folder before the window is built, so the licence file
        // written next is the one the window finds there.
        System.setProperty("user.home", home.getPath());
        Files.write(new File(home, ".cdew_license").toPath(), "license.name=\nlicense.org=\nlicense.key=\n".getBytes());
        data = Files.createTempDirectory("cdewdata").toFile();
        new File(data, "docs/sub").mkdirs();
        Files.write(new File(data, "docs/a.txt").toPath(), "alpha\n".getBytes());
        Files.write(new File(data, "docs/sub/c.txt").toPath(), "gamma\n".getBytes());
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(data, "arch.zip")))) {
            zip.putNextEntry(new ZipEntry("zdir/ztwo.txt"));
            zip.write("zip two\n".getBytes());
        }
        // The tar archive is made by the system tar program, run in the data folder so that its
        // entries start with docs/.
        new ProcessBuilder("tar", "-cf", "arch.tar", "docs").directory(data).start().waitFor();
        // The window is built on the event thread, and newDocument gives it a layout to start
        // from.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                JFrame frame = new JFrame("CDEveryWhere");
                pane = new MainRootPane();
                frame.getContentPane().add(pane);
                pane.newDocument();
                frame.setSize(1000, 800);
                frame.show();
            }
        });
        // An about dialog appears once the window shows; it is closed here so it stays out of
        // later dialog searches.
        waitFor(() -> find(null, AboutDialog.class, null) != null);
        ((AboutDialog) find(null, AboutDialog.class, null)).dispose();
        properties = (CDPropertiesPanel) find(pane, CDPropertiesPanel.class, null);
        files = properties.filesPane;
        shared = (TargetTreeListView) files.targetList.getSelectedItem().getComponent();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // Up to 300 checks 100 ms apart, about 30 s in all. The condition is checked once more
        // after the loop, so the test fails with timed out only if the condition is still false
        // then.
        for (int i = 0; i < 300 && !condition.call(); i++)
            Thread.sleep(100);
        assertTrue("timed out", condition.call());
    }

    /** Clicks a menu item as the user would, without waiting for the dialogs it opens */
    static void choose(String menu, String item)
    {
        JMenu m = null;
        // Menus are taken by index until one's text matches the name given.
        for (int i = 0; m == null || !m.getText().equals(menu); i++)
            m = pane.getJMenuBar().getMenu(i);
        final AbstractButton b = (AbstractButton) find(m.getPopupMenu(), AbstractButton.class, item);
        // The click goes through invokeLater so that a modal dialog it opens does not block the
        // test thread.
        SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
    }

    /** Picks the file in the file chooser that shows */
    static void chooseFile(final File file) throws Exception
    {
        waitFor(() -> find(null, JFileChooser.class, null) != null);
        final JFileChooser chooser = (JFileChooser) find(null, JFileChooser.class, null);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                // Setting the file and approving it both run on the event thread, so the chooser's
                // result reaches the code that opened it.
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }

    /** Types a bare name into the file chooser that shows, opened on this folder, and approves it */
    static void typeFileName(final File folder, final String name) throws Exception
    {
        waitFor(() -> find(null, JFileChooser.class, null) != null);
        final JFileChooser chooser = (JFileChooser) find(null, JFileChooser.class, null);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                chooser.setCurrentDirectory(folder);
                // The cast needs a look and feel built on BasicFileChooserUI; its approve action
                // reads the typed name against the current folder, as a user's typing would.
                BasicFileChooserUI ui = (BasicFileChooserUI) chooser.getUI();
                ui.setFileName(name);
                ui.getApproveSelectionAction().actionPerformed(null);
            }
        });
    }

    /** A new layout, the last one given up unsaved */
    static void newLayout() throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                // The dirty flag is cleared in the same event-thread task as newDocument, so the
                // old layout is dropped without a save.
                properties.setDirty(false);
                pane.newDocument();
            }
        });
    }

    /** Drops the entry at this path of a source view on the Shared volume's root, as a drag carries it */
    static void dropFromSource(String ident, String path) throws Exception
    {
        // A one-element array lets the lambda below hand out the source it finds.
        final Source[] source = new Source[1];
        // Opening a source does not finish at once, so this polls until the source list has one
        // with the given ident; if several match, the last one wins.
        waitFor(() -> {
            for (Enumeration e = files.sourcePane.getSources(); e.hasMoreElements();) {
                Source s = (Source) e.nextElement();
                if (s.getIdent().equals(ident))
                    source[0] = s;
            }
            return source[0] != null;
        });
        FilesystemView view = (FilesystemView) source[0].getComponent();
        // A fresh node on the source view's own model and filesystem, with no parent, stands for
        // the dragged entry.
        final Object node = new com.torlaria.splash.FileTreeNode((FileSystemTreeModel) view.getModel(), null,
                view.getFilesystem().parsePath(path));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                // dragOver is called directly with a DropEvent at the origin and the root's path,
                // so the entry lands at the Shared volume's root.
                shared.dragOver(new DropEvent(shared, new Point(), new Object[] { node }),
                        new TreePath(shared.getModel().getRoot()));
            }
        });
    }

    /** The names the Shared volume's tree shows in a folder */
    static String shown(String folder) throws Exception
    {
        final StringBuilder names = new StringBuilder();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run()
            {
                // findNode is given the folder with each slash swapped for the character used
                // here, the same form the target-menu test writes by hand for /docs.
                FileTreeNode node = (FileTreeNode) ((EntityTreeModel) shared.getModel()).findNode(folder.replace('/', '\ue001'));
                for (int i = 0; i < node.getChildCount(); i++)
                    names.append(i == 0 ? "" : " ").append(node.getChildAt(i));
            }
        });
        return names.toString();
    }

    /** Image > Create image into this file; the progress dialog is closed once it is done */
    static void createImage(File image) throws Exception
    {
        choose("Image", "Create image...");
        chooseFile(image);
        // The Close button of the progress dialog showing marks the image as written; the helper
        // then presses it and waits for the dialog to go.
        waitFor(() -> find(null, AbstractButton.class, "Close") != null);
        press("Close");
        waitFor(() -> find(null, AbstractButton.class, "Close") == null);
    }

    @Test
    public void sourcesOfEachKindAreOpenedAndDroppedOnTheSharedVolume() throws Exception
    {
        newLayout();
        choose("Sources", "Open ZIP...");
        chooseFile(new File(data, "arch.zip"));
        // Each source is dropped once its view has been listed: the zip's zdir, the tar's docs/sub
        // and the docs folder's a.txt.
        dropFromSource("arch.zip", "/zdir");
        choose("Sources", "Open TAR...");
        chooseFile(new File(data, "arch.tar"));
        dropFromSource("arch.tar", "/docs/sub");
        choose("Sources", "Open SFM...");
        // SFM is given the docs folder itself, so a.txt sits at its root.
        chooseFile(new File(data, "docs"));
        dropFromSource("docs", "/a.txt");
        // The FTP part runs only when ftp.test.url is set. It first uploads a file with a unique
        // name through the platform's ftp URL handler.
        String ftp = System.getProperty("ftp.test.url");
        if (ftp != null) {
            String name = "filesjob" + System.nanoTime() + ".txt";
            try (OutputStream out = new URL(ftp + name).openConnection().getOutputStream()) {
                out.write("ftp one\n".getBytes());
            }
            URL url = new URL(ftp);
            choose("Sources", "Connect FTP...");
            waitFor(() -> find(null, FTPConnectPanel.class, null) != null);
            JTextField host = (JTextField) find((FTPConnectPanel) find(null, FTPConnectPanel.class, null), JTextField.class, null);
            host.setText(url.getHost());
            ((JTextField) host.getParent().getComponent(3)).setText(String.valueOf(url.getPort()));
            press("OK");
            dropFromSource(url.getHost(), url.getPath() + name);
            // The FTP entry arrives later than the local ones, so the test waits for its name to
            // show at the root.
            waitFor(() -> shown("/").contains(name));
        }
        // startsWith leaves room for the FTP file's name after these three names.
        waitFor(() -> shown("/").startsWith("sub zdir a.txt"));
        assertEquals("ztwo.txt", shown("/zdir"));
        // The progress text must reach the value the test expects: 20 with the local sources, and
        // 8 more with the FTP file.
        waitFor(() -> files.progressBar.getString().equals(ftp != null ? "28" : "20"));
    }

    @Test
    public void aSavedLayoutComesBackAfterNew() throws Exception
    {
        newLayout();
        // The local source is named Files on this computer and takes the folder's full path.
        dropFromSource("Files on this computer", new File(data, "docs").getPath());
        String before = shown("/");
        File layout = new File(data, "cd.cde");
        choose("File", "Save As...");
        // The name is typed into the chooser opened on the data folder, so the layout is saved
        // there as cd.cde.
        typeFileName(data, layout.getName());
        // The file is written after the chooser closes, so the test waits for it to exist.
        waitFor(() -> layout.exists());
        newLayout();
        assertEquals("", shown("/"));
        // Loading the saved file must bring back the same root listing and the folder's contents.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { pane.loadLayout(layout); } });
        assertEquals(before, shown("/"));
        assertEquals("sub a.txt", shown("/docs"));

        // a layout holding a class that layouts do not hold (a Metal icon) is refused with the error message
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(layout))) {
            // The file is rewritten in the same three-part shape: the CD info, the entity factory
            // and a vector of sources.
            out.writeObject(properties.getCDInfo());
            out.writeObject(properties.getEntityFactory());
            out.writeObject(new Vector<>(Arrays.asList(new Source("odd", null, LocalFilesystem.getInstance(), "odd",
                    new MetalIconFactory.FileIcon16()))));
        }
        // invokeLater is used because the error dialog is modal and would block invokeAndWait.
        SwingUtilities.invokeLater(new Runnable() { public void run() { pane.loadLayout(layout); } });
        waitFor(() -> find(null, JOptionPane.class, null) != null);
        assertEquals(JOptionPane.ERROR_MESSAGE, ((JOptionPane) find(null, JOptionPane.class, null)).getMessageType());
        press("OK");
        waitFor(() -> find(null, JOptionPane.class, null) == null);
    }

    @Test
    public void createdImagesHoldTheFilesAndTheDemoNoticeUpToTheUnlicensedLimit() throws Exception
    {
        newLayout();
        dropFromSource("Files on this computer", new File(data, "docs").getPath());
        File iso = new File(data, "cd.iso");
        createImage(iso);
        // isoinfo with -f -R lists every path of the image, the demo notice file first and then
        // the docs tree.
        String listing = "/demoonly.txt\n/docs\n/docs/a.txt\n/docs/sub\n/docs/sub/c.txt\n";
        assertEquals(listing, isoinfo(iso, "-f", "-R"));
        // The same layout is written with .gz and .zip names and each is unpacked to the same
        // listing, so the file name picks the container.
        createImage(new File(data, "cd.iso.gz"));
        Files.copy(new GZIPInputStream(Files.newInputStream(new File(data, "cd.iso.gz").toPath())), new File(data, "gz.iso").toPath());
        assertEquals(listing, isoinfo(new File(data, "gz.iso"), "-f", "-R"));
        createImage(new File(data, "cd.iso.zip"));
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(data, "cd.iso.zip").toPath()))) {
            // The zip holds one entry, named after the image without .zip.
            assertEquals("cd.iso", zip.getNextEntry().getName());
            Files.copy(zip, new File(data, "zip.iso").toPath());
        }
        assertEquals(listing, isoinfo(new File(data, "zip.iso"), "-f", "-R"));

        // a file past the 50 MB of an unlicensed image: the write stops with the demo message
        new File(data, "big").mkdir();
        try (RandomAccessFile big = new RandomAccessFile(new File(data, "big/big.bin"), "rw")) {
            // setLength makes a file of 51 << 20 bytes (53,477,376) without writing its contents;
            // it joins docs in the same layout.
            big.setLength(51 << 20);
        }
        dropFromSource("Files on this computer", new File(data, "big").getPath());
        File tooBig = new File(data, "big.iso");
        choose("Image", "Create image...");
        chooseFile(tooBig);
        waitFor(() -> find(null, JOptionPane.class, null) != null);
        // A warning ends this write instead of the progress dialog's Close.
        assertEquals(JOptionPane.WARNING_MESSAGE, ((JOptionPane) find(null, JOptionPane.class, null)).getMessageType());
        press("OK");
        // Both the message and the image panel must be gone before the file is measured.
        waitFor(() -> find(null, JOptionPane.class, null) == null && find(null, ImagePanel.class, null) == null);
        // The file written must stay under 50 << 20 bytes, which is 52,428,800.
        assertTrue(tooBig.length() < (50 << 20));
    }

    @Test
    public void theAcrobatWizardPutsTheFolderAtTheRootAndTheReaderUnderWindows() throws Exception
    {
        newLayout();
        choose("Wizards", "Acrobat CD...");
        // The first page's folder field gets the docs path.
        waitFor(() -> find(null, FileChooserField.class, null) != null);
        ((JTextField) find((FileChooserField) find(null, FileChooserField.class, null), JTextField.class, null))
                .setText(new File(data, "docs").getPath());
        press("Next >");
        // Both pages are built at once, so wait until Next has shown the reader page
        waitFor(() -> {
            Component label = find(null, JLabel.class, "Acrobat Reader for Windows");
            return label != null && label.isShowing();
        });
        // The reader's chooser field is the second component beside its label, and arch.zip goes
        // into it.
        JLabel windows = (JLabel) find(null, JLabel.class, "Acrobat Reader for Windows");
        ((JTextField) find((FileChooserField) windows.getParent().getComponent(1), JTextField.class, null))
                .setText(new File(data, "arch.zip").getPath());
        press("Finish");
        // The docs contents land at the root beside a new folder that holds the chosen file.
        waitFor(() -> shown("/").equals("sub Windows a.txt"));
        assertEquals("arch.zip", shown("/Windows"));
    }

    @Test
    public void aBugReportGoesToTheMailServer() throws Exception
    {
        String mailbox = System.getProperty("smtp.test.mailbox");
        // Runs only when smtp.test.mailbox names an existing file.
        Assume.assumeTrue(mailbox != null && new File(mailbox).exists());
        // The mailbox's length before sending goes into the report text, so text already in the
        // mailbox cannot satisfy the wait.
        long before = new File(mailbox).length();
        choose("Help", "Report a problem");
        waitFor(() -> find(null, JTextArea.class, null) != null);
        ((JTextArea) find(null, JTextArea.class, null)).setText("files job report " + before);
        press("Send");
        // The whole mailbox file is read again on each check until the report text shows up.
        waitFor(() -> new String(Files.readAllBytes(Paths.get(mailbox))).contains("files job report " + before));
    }

    /** Answers the input dialog that shows with this text */
    static void answer(String text) throws Exception
    {
        // The option pane's first text field gets the text.
        waitFor(() -> find(null, JOptionPane.class, null) != null);
        ((JTextField) find((JOptionPane) find(null, JOptionPane.class, null), JTextField.class, null)).setText(text);
        press("OK");
        waitFor(() -> find(null, JOptionPane.class, null) == null);
    }

    @Test
    public void theTargetMenuExcludesByPatternAndMakesAFolder() throws Exception
    {
        newLayout();
        dropFromSource("Files on this computer", new File(data, "docs").getPath());
        // 12 is the progress text after the docs drop; the exclusion must bring it down to 6.
        waitFor(() -> files.progressBar.getString().equals("12"));
        // The context menu acts on clickedNodes, which is set here to the /docs node as a
        // right-click would set it.
        files.contextMenu.clickedNodes[0] = (FileTreeNode) ((EntityTreeModel) shared.getModel()).findNode("\ue001docs");
        // excludePattern and makeDirectory open input dialogs, so they are started with
        // invokeLater and answered from the test thread.
        SwingUtilities.invokeLater(new Runnable() { public void run() { files.contextMenu.excludePattern(); } });
        answer("/docs/*.txt");
        waitFor(() -> files.progressBar.getString().equals("6"));
        SwingUtilities.invokeLater(new Runnable() { public void run() { files.contextMenu.makeDirectory(); } });
        answer("new");
        // The new folder appears inside /docs, and a.txt is still listed after the exclusion.
        waitFor(() -> shown("/docs").equals("new sub a.txt"));
    }
}
