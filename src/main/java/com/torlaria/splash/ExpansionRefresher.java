/*
 * Listens for tree expansion changes and answers a collapse and an expand the same way, by calling
 * fireTableDataChanged on the TreeTableModel without reading the event's path.
 */
package com.torlaria.splash;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

final class ExpansionRefresher implements TreeExpansionListener
{
    private final TreeTableModel model;

    ExpansionRefresher(final TreeTableModel model)
    {
        this.model = model;
    }
    public void treeCollapsed(final TreeExpansionEvent e)
    {
        this.model.fireTableDataChanged();
    }
    public void treeExpanded(final TreeExpansionEvent e)
    {
        this.model.fireTableDataChanged();
    }
}
