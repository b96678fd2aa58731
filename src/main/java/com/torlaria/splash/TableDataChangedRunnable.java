package com.torlaria.splash;

final class TableDataChangedRunnable implements Runnable
{
    private final FileTableModel model;

    TableDataChangedRunnable(final FileTableModel model)
    {
        this.model = model;
    }
    public void run()
    {
        // Used to fire the table refresh later on the event thread.
        this.model.fireTableDataChanged();
    }
}
