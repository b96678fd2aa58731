/*
 * Starts a drag when a JTree with a selection is dragged, passing the selected paths to the
 * outermost DropTarget above it.
 */
package com.torlaria.dnd;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * A simple drag listener for the JTree.
 *
 */
final class TreeDragListener extends MouseMotionAdapter {
    public void mouseDragged(MouseEvent evt) {
        if (evt.getSource() instanceof JTree) {
            JTree tree = (JTree)evt.getSource();
            TreePath[] paths = tree.getSelectionPaths();
            if (paths == null) return;
            DropTarget target = DropRootPane.findDropTarget(tree);
            // DropRootPane ignores further startDrag calls while a drag runs.
            if (target != null) target.startDrag(evt, tree, paths);
        }
    }
}
