/*
 * Connects tree model events to a TreeTableModel. Inserts, removals, node changes and structure
 * changes all call the same refresh on the model, and the event's contents are never read.
 */
package com.torlaria.splash;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

final class TreeModelRefresher implements TreeModelListener
{
    private final TreeTableModel model;

    TreeModelRefresher(final TreeTableModel model)
    {
        this.model = model;
    }
    public void treeNodesChanged(final TreeModelEvent e)
    {
        this.model.refresh();
    }
    public void treeNodesInserted(final TreeModelEvent e)
    {
        this.model.refresh();
    }
    public void treeNodesRemoved(final TreeModelEvent e)
    {
        this.model.refresh();
    }
    public void treeStructureChanged(final TreeModelEvent e)
    {
        this.model.refresh();
    }
}
