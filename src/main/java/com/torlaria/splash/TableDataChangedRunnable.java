/*
 * Wraps a single fireTableDataChanged call on a TreeTableModel in a Runnable, so it can be queued.
 */
package com.torlaria.splash;

final class TableDataChangedRunnable implements Runnable
{
    private final TreeTableModel model;

    TableDataChangedRunnable(final TreeTableModel model)
    {
        this.model = model;
    }
    public void run()
    {
        this.model.fireTableDataChanged();
    }
}
