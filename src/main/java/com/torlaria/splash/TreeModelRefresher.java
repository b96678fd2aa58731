package com.torlaria.splash;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

final class TreeModelRefresher implements TreeModelListener
{
    private final FileTableModel model;

    TreeModelRefresher(final FileTableModel model)
    {
        this.model = model;
    }
    public void treeNodesChanged(final TreeModelEvent e)
    {
        // Every kind of tree change is treated as a full structure change of the table.
        this.model.structureChanged();
    }
    public void treeNodesInserted(final TreeModelEvent e)
    {
        this.model.structureChanged();
    }
    public void treeNodesRemoved(final TreeModelEvent e)
    {
        this.model.structureChanged();
    }
    public void treeStructureChanged(final TreeModelEvent e)
    {
        this.model.structureChanged();
    }
}
