/*
 * Tests FileSystemTreeModel through a TreeListView: selecting a folder in the tree lists its
 * entries, and a folder removed after its node path was found lists nothing without reporting an
 * error. Both tests build their files in a temporary folder and refresh the shared LocalFilesystem
 * instance before any model is made.
 */
package com.torlaria.splash;

import static com.torlaria.splash.AsyncTreeModelTest.waitFor;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.torlaria.fs.LocalFilesystem;

public class FileSystemTreeModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder(new java.io.File("target")); // not /tmp, whose other entries come and go while it is listed

    /**
     * Joins the list's entries with single spaces, in list order.
     */
    static String names(JList list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            sb.append(list.getModel().getElementAt(i)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void browsesAFolderAsTreeAndListAndOpensSubFolders() throws Exception {
        File sub = folder.newFolder("sub");
        new File(sub, "deeper").mkdir();
        new FileWriter(new File(sub, "b.txt")).close();
        new FileWriter(folder.newFile("a.txt")).close();
        LocalFilesystem.getInstance().refresh();
        final FileSystemTreeModel model = new FileSystemTreeModel();
        final TreeListView view = new TreeListView(model);
        final JList list = view.getListView();

        final Object[] nodes = model.findPathElements(folder.getRoot().getPath());
        SwingUtilities.invokeAndWait(() -> view.getTree().setSelectionPath(new TreePath(nodes)));
        // Folders come before files: by name alone, a.txt would come before sub.
        waitFor(() -> "sub a.txt".equals(names(list)));
        // Element 0 is the sub folder, so its entries are listed next, again folder first.
        SwingUtilities.invokeAndWait(() -> TreeListView.selectNodeIn(view, list.getModel().getElementAt(0)));
        waitFor(() -> "deeper b.txt".equals(names(list)));
    }

    @Test
    public void aFolderThatCannotBeReadListsNothing() throws Exception {
        File gone = folder.newFolder("gone");
        new FileWriter(new File(gone, "lost.txt")).close();
        LocalFilesystem.getInstance().refresh();
        final List<Throwable> errors = new ArrayList<>();
        final FileSystemTreeModel model = new FileSystemTreeModel() {
            protected void handleError(Throwable ex) { errors.add(ex); }
        };
        final List<TreePath> loaded = new ArrayList<>();
        model.addCustomListener(new TreeEventListener() {
            public void fileListChanged(TreePathEvent e) { }
            public void fileListRefreshed(TreePathEvent e) { }
            public void nodeChanged(TreePathEvent e) { }
            public void nodeReloaded(TreePathEvent e) { loaded.add(e.getPath()); }
        });
        // The node path is found while the folder still exists, and only then are the file and
        // folder deleted, file first, since File.delete removes no folder that still holds a file.
        Object[] nodes = model.findPathElements(gone.getPath());
        new File(gone, "lost.txt").delete();
        gone.delete();

        final TreePath path = new TreePath(nodes);
        model.setSelectionPath(path);
        // The list is empty right after selection, before the background load, and stays empty
        // once the reload event for this path has come.
        assertEquals(0, model.getSize());
        waitFor(() -> loaded.contains(path));
        assertEquals(0, model.getSize());
        assertEquals(List.of(), errors);
    }
}
