package com.torlaria.melrovia.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.melrovia.CDInfo;
import com.melrovia.EntityFactory;
import com.melrovia.EntityURI;
import com.melrovia.IsoImageWriter;
import com.melrovia.PatternFileDecoder;
import com.melrovia.PlatformContext;
import com.torlaria.dnd.DropEvent;
import com.torlaria.fs.URI;
import com.torlaria.splash.FileSystemTreeModel;
import com.torlaria.splash.FilesystemView;

/**
 * The files pane as the program builds it, unlicensed (the licence file "Not Yet" writes): files
 * and folders of the local source view dropped on the Shared volume, the context menu's exclude
 * and include, and a dropped folder that vanished from the disk.
 */
public class FilesPaneTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File data;
    FilesPane pane;
    TargetTreeListView target;

    @Before
    public void setUp() throws Exception
    {
        File home = tmp.newFolder("home");
        System.setProperty("user.home", home.getPath());
        // The key file as "Not Yet" leaves it, so the pane is built unlicensed. user.home is set
        // per test before the pane reads it.
        Files.write(new File(home, ".cdew_license").toPath(), "license.name=\nlicense.org=\nlicense.key=\n".getBytes());
        data = tmp.newFolder("data");
        new File(data, "docs/sub").mkdirs();
        Files.write(new File(data, "docs/a.txt").toPath(), "alpha\n".getBytes());
        // The sizes behind the meter checks are a.txt 6, c.txt 12 and readme.txt 8 bytes.
        Files.write(new File(data, "docs/sub/c.txt").toPath(), "gamma gamma\n".getBytes());
        Files.write(new File(data, "readme.txt").toPath(), "read me\n".getBytes());
        pane = new FilesPane();
        target = (TargetTreeListView) pane.targetList.getSelectedItem().getComponent();
    }

    /** The nodes a drag from the local source view carries for these files of the data folder */
    Object[] dragged(String... names) throws Exception
    {
        // The source selected at start is the local view, which takes the absolute paths built
        // below.
        FilesystemView view = (FilesystemView) pane.sourcePane.getSelectedSource().getComponent();
        Object[] nodes = new Object[names.length];
        for (int i = 0; i < names.length; i++)
            nodes[i] = new com.torlaria.splash.FileTreeNode((FileSystemTreeModel) view.getModel(), null,
                    view.getFilesystem().parsePath(new File(data, names[i]).getPath()));
        return nodes;
    }

    DropEvent drop(Object[] nodes)
    {
        return new DropEvent(target, new Point(), nodes);
    }

    /** The target's tree path of a folder such as "/docs" */
    TreePath path(String folder)
    {
        EntityTreeModel model = (EntityTreeModel) target.getModel();
        return new TreePath(model.getPathToRoot((FileTreeNode) model.findNode(folder.replace('/', '\ue001'))));
    }

    /** The names in a folder of the layout that an image is written from */
    String names(String folder)
    {
        // Read from the same factory copy that an image is written from, not from the tree.
        EntityFactory copy = pane.createFactoryCopy();
        URI uri = folder.equals("/") ? EntityURI.getRoot2() : EntityURI.getRoot2().resolve(folder.substring(1).replace('/', '\ue001'));
        TreeSet<String> names = new TreeSet<String>();
        // Files and folders are merged and sorted by the TreeSet, giving "[a.txt, sub]". A null
        // list is skipped.
        for (String[] list : new String[][] { copy.listFiles(uri, new PlatformContext()), copy.listDirectories(uri, new PlatformContext()) })
            if (list != null)
                names.addAll(Arrays.asList(list));
        return names.toString();
    }

    /**
     * The bytes the size meter counts, from a pass run on this thread once the pass that the last
     * change started has ended (each change here is followed by this, so no older pass runs on)
     */
    long meter() throws Exception
    {
        MeterUpdater meter = pane.stateManager;
        Thread running = meter.thread;
        meter.stopThread();
        // The pass the last change started must end before this thread claims the updater.
        // Otherwise two passes would write the totals.
        if (running != null)
            running.join();
        synchronized (meter) {
            meter.thread = Thread.currentThread();
        }
        // The pass runs on the test thread, so the totals can be read right after it returns.
        meter.run();
        return meter.totalBytes;
    }

    @Test
    public void dropMountsAFolderUnderItsNameAndAFileIntoTheFolderDroppedOn() throws Exception
    {
        target.dragOver(drop(dragged("docs", "readme.txt")), path("/"));
        assertEquals("[docs, readme.txt]", names("/"));
        assertEquals("[a.txt, sub]", names("/docs"));
        // 6 (a.txt) + 12 (c.txt) + 8 (readme.txt) = 26.
        assertEquals(6 + 12 + 8, meter());
        // a drop beside the rows of the table goes to the folder selected in the tree
        target.acceptsDropOnPath(new Point(), path("/docs"));
        // The earlier call selects /docs in the tree. The row -1 then stands for a drop beside the
        // rows, which goes into /docs.
        target.dragExited(drop(dragged("readme.txt")), -1);
        assertEquals("[a.txt, readme.txt, sub]", names("/docs"));
        // The second readme.txt adds another 8: 34.
        assertEquals(6 + 12 + 8 + 8, meter());
    }

    @Test
    public void aPassThatFindsTheTotalsCachedCountsAsManyFilesAsTheFirst() throws Exception
    {
        target.dragOver(drop(dragged("docs", "readme.txt")), path("/"));
        meter();
        // the drop's own call: the root's totals are dropped, so the next pass measures it
        pane.setTargetName(EntityURI.getRoot2().getPath());
        // the last pass ran on this thread, and no other pass runs
        pane.stateManager.stopThread();
        // No change started a pass since the last meter(), so stopThread above keeps meter() from
        // finding this very thread as the running pass and joining itself, which would never
        // return.
        meter();
        int measured = pane.stateManager.totalFiles;
        // nothing changed: this pass takes each volume's root from the cache
        pane.stateManager.stopThread();
        meter();
        assertEquals(measured, pane.stateManager.totalFiles);
    }

    @Test
    public void excludeAndIncludeFromTheContextMenu() throws Exception
    {
        target.dragOver(drop(dragged("docs", "readme.txt")), path("/"));
        assertEquals(6 + 12 + 8, meter());
        pane.contextMenu.selectedNodes = new FileTreeNode[] { (FileTreeNode) path("/docs").getLastPathComponent() };
        pane.contextMenu.exclude();
        assertEquals("[readme.txt]", names("/"));
        // With docs excluded, only readme.txt's 8 bytes count.
        assertEquals(8, meter());
        // a folder included inside the excluded one brings back the way to it, and only it
        pane.contextMenu.selectedNodes = new FileTreeNode[] { (FileTreeNode) path("/docs/sub").getLastPathComponent() };
        pane.contextMenu.include();
        assertEquals("[docs, readme.txt]", names("/"));
        assertEquals("[sub]", names("/docs"));
        // c.txt 12 + readme.txt 8. a.txt stays excluded.
        assertEquals(12 + 8, meter());
    }

    @Test
    public void aDroppedFolderThatVanishedLeavesAnEmptyFolderOutOfTheImage() throws Exception
    {
        target.dragOver(drop(dragged("docs", "readme.txt")), path("/"));
        assertEquals(6 + 12 + 8, meter());
        // Children go first, because File.delete does not remove a folder that still holds
        // entries.
        for (String name : new String[] { "docs/sub/c.txt", "docs/sub", "docs/a.txt", "docs" })
            new File(data, name).delete();
        pane.reloadFilesystems();
        assertEquals("[]", names("/docs"));
        assertEquals(8, meter());
        File image = tmp.newFile("cd.iso");
        try (OutputStream out = new FileOutputStream(image)) {
            new IsoImageWriter(new CDInfo(), pane.createFactoryCopy()).writeImage(out);
        }
        assertEquals("/readme.txt\n", com.melrovia.LayoutWriterTest.isoinfo(image, "-f", "-R"));
    }

    /** The name the volume's tree shows for the first entry of a folder */
    FileTreeNode first(String folder)
    {
        return (FileTreeNode) ((FileTreeNode) path(folder).getLastPathComponent()).getChildAt(0);
    }

    @Test
    public void macBinaryDecodedOrAsIsFromTheContextMenu() throws Exception
    {
        // a MacBinary II file "Mac File" (TEXT/MACA) holding "hello\n"
        byte[] file = com.melrovia.MacFileDecoderTest.macBinary();
        new File(data, "mac").mkdir();
        Files.write(new File(data, "mac/hello.bin").toPath(), file);
        // the decoder the CD properties hand to the files pane
        pane.setMacHFSDecoder(new PatternFileDecoder(true));
        // The decoder is set before the drop, so the dropped file is decoded.
        target.dragOver(drop(dragged("mac")), path("/"));
        pane.targetList.selectItem(FilesPane.getBundle().getString("FilesPane.Target.MacHFS.Name"));
        // target is read again because path() and first() use it, and they must now read the HFS
        // volume.
        target = (TargetTreeListView) pane.targetList.getSelectedItem().getComponent();
        assertEquals("Mac File", first("/mac").toString());
        // Decoded, only the 6 data bytes "hello\n" count. As-is, the whole file counts.
        assertEquals(6, meter());
        pane.contextMenu.selectedNodes = new FileTreeNode[] { first("/mac") };
        pane.contextMenu.macAsIsAction.actionPerformed(null);
        assertEquals("hello.bin", first("/mac").toString());
        assertEquals(file.length, meter());
        pane.contextMenu.selectedNodes = new FileTreeNode[] { first("/mac") };
        pane.contextMenu.macDecodeAction.actionPerformed(null);
        assertEquals("Mac File", first("/mac").toString());
        assertEquals(6, meter());
    }
}
