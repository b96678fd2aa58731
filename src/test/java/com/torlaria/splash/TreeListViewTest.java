package com.torlaria.splash;

import static com.torlaria.splash.AsyncTreeModelTest.waitFor;
import static org.junit.Assert.assertEquals;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.junit.Test;

public class TreeListViewTest {

    @Test
    public void foldersOnTheLeftContentsOnTheRight() throws Exception {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Source");
        DefaultMutableTreeNode project = new DefaultMutableTreeNode("Project A");
        DefaultMutableTreeNode sub = new DefaultMutableTreeNode("sub");
        // Nodes that allow no children are files; the others are folders.
        root.add(new DefaultMutableTreeNode("readme", false));
        root.add(project);
        project.add(new DefaultMutableTreeNode("src2.java", false));
        project.add(sub);
        project.add(new DefaultMutableTreeNode("src1.java", false));
        sub.add(new DefaultMutableTreeNode("notes", false));
        // The model loads children asynchronously, so every check below waits for its rows.
        final TreeListView view = new TreeListView(new AsyncTreeModel(root), TreeListView.LIST_VIEW, true);
        final JTree tree = view.getTree();
        final TreeModel folders = tree.getModel();
        final JList list = view.getListView();

        // The folder tree leaves the file out; the list shows the selected folder as loaded.
        waitFor(() -> folders.getChildCount(root) == 1);
        assertEquals(project, folders.getChild(root, 0));
        // Row 0 is the root, so the list shows its two children with the file "readme" first.
        SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(0));
        waitFor(() -> list.getModel().getSize() == 2 && list.getModel().getElementAt(0) != null);
        assertEquals("readme", list.getModel().getElementAt(0).toString());

        // The detail table sorts folders first, also when built over a loaded folder.
        SwingUtilities.invokeAndWait(() -> new DetailViewAction(view, "Detail", null).actionPerformed(null));
        final JTable table = view.getTable();
        assertEquals(project, table.getValueAt(0, 0));

        // Opening a folder from the table selects it in the tree.
        SwingUtilities.invokeAndWait(() -> TreeListView.selectNodeIn(view, table.getValueAt(0, 0)));
        // the rows may be counted before their nodes are filled in
        waitFor(() -> table.getRowCount() == 3 && ("sub src1.java src2.java").equals(
                table.getValueAt(0, 0) + " " + table.getValueAt(1, 0) + " " + table.getValueAt(2, 0)));
        // The label joins the path from the root with "/".
        assertEquals("Contents of Source/Project A", view.tableLabel.getText());

        // Up selects the parent of the open folder: Project A leads back to Source.
        SwingUtilities.invokeAndWait(() -> new UpAction(view, "Up", null).actionPerformed(null));
        assertEquals(root, tree.getSelectionPath().getLastPathComponent());
    }
}
