package com.torlaria.splash;

import java.awt.Point;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.torlaria.dnd.DropEvent;
import com.torlaria.dnd.DropListener;

/**
 * Tree that passes drops on it to its TreeListView.
 */
final class TreeView extends JTree implements DropListener {

    private final TreeListView owner;

    public TreeView(TreeListView owner, TreeModel model) {
        super(model);
        this.owner = owner;
    }

    /**
     * Passes the drop to the owner with the closest tree path.
     */
    public void drop(DropEvent dropEvent) {
        // The closest path snaps a drop between or below rows onto a row. It is null when the tree
        // shows no rows.
        Point location = dropEvent.getLocation();
        TreePath treePath = getClosestPathForLocation(location.x, location.y);
        owner.dragOver(dropEvent, treePath);
    }

    /**
     * Refuses every point while the owner's drops are disabled.
     */
    public boolean accepts(Point point) {
        if (!owner.dropEnabled) {
            return false;
        }
        return owner.acceptsDropOnPath(point, getClosestPathForLocation(
                point.x, point.y));
    }
}
