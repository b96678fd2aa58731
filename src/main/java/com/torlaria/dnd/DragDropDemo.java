/*
 * Builds a window with a small tree above a text log, both inside a DropRootPane, to exercise the
 * drag-and-drop classes. Dragging selected tree rows starts a drag through that root pane, whose
 * glass pane draws the drag icon and, on release, hands a DropEvent to the drop listener under the
 * pointer, here the log area.
 */
package com.torlaria.dnd;

import com.melrovia.FsEntry;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

/**
 * This is an example to test drag and drop
 * infrastructure.
 *
 */
public class DragDropDemo {
  public static void main(String[] args) {
    JFrame frame = new JFrame("Drop-n-Drop Test");

    DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
    DefaultMutableTreeNode aNode = new DefaultMutableTreeNode("a");
    DefaultMutableTreeNode bNode = new DefaultMutableTreeNode("b");
    DefaultMutableTreeNode cNode = new DefaultMutableTreeNode("c");

    root.add(aNode);
    root.add(bNode);
    root.add(cNode);

    // Each letter node gets the same three labels; the drag data is the selected TreePath array,
    // so equal labels under different parents are still distinct paths.
    aNode.add(new DefaultMutableTreeNode("one"));
    aNode.add(new DefaultMutableTreeNode("two"));
    aNode.add(new DefaultMutableTreeNode("three"));

    bNode.add(new DefaultMutableTreeNode("one"));
    bNode.add(new DefaultMutableTreeNode("two"));
    bNode.add(new DefaultMutableTreeNode("three"));

    cNode.add(new DefaultMutableTreeNode("one"));
    cNode.add(new DefaultMutableTreeNode("two"));
    cNode.add(new DefaultMutableTreeNode("three"));

    TreeModel dataSource = new DefaultTreeModel(root);
    JTree tree = new JTree(dataSource);
    // Five rows sets the tree's preferred viewport height, so the tree and the log share the
    // vertical box without the tree taking all of it.
    tree.setVisibleRowCount(5);

    // The log accepts every point, so any drop released over it is delivered there.
    DropLogArea dropLog = new DropLogArea(24, 80);

    // put some drag-n-drop functionality on the tree.
    tree.addMouseMotionListener(new TreeDragListener());

    // create our custom root pane that provides
    // the drag-n-drop functionality.
    JRootPane rootPane = new DropRootPane();

    // install our custom root pane into the frame.
    rootPane.getContentPane().setLayout(new BoxLayout(rootPane.getContentPane(), BoxLayout.Y_AXIS));
    // The tree must sit inside the DropRootPane, because findDropTarget walks up from the tree's
    // parents to reach it.
    rootPane.getContentPane().add(new JScrollPane(tree));
    rootPane.getContentPane().add(new JScrollPane(dropLog));
    // The frame keeps its own root pane, which is not a DropTarget, so the walk from the tree
    // stops at this one.
    frame.getContentPane().add(rootPane, BorderLayout.CENTER);

    frame.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
    frame.pack();
    frame.show();

    if (DropRootPane.forRoot) {
      FsEntry.debug = !FsEntry.debug;
    }
  }
}
