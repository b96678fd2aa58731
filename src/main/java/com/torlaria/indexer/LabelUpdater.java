package com.torlaria.indexer;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * A runnable delegate class that is used to update the status line in the
 * indexer user interface.
 */
class LabelUpdater implements Runnable
{
    /**
     * Construct a runnable that updates a status line.
     * @param window the window that owns the label
     * @param label the label to update
     */
    public LabelUpdater( IndexerFrame window, JLabel label )
    {
	this.window = window;
	this.label = label;
    }

    public void run()
    {
	// Runs on the Swing event thread and shows whatever text holds at that moment. Quick
	// successive updates may show only the last one.
	this.label.setText( this.text );
    }

    public void setStatus( String msg )
    {
	this.text = msg;
	// Can be called from any thread; the label itself is changed only on the event thread.
	SwingUtilities.invokeLater( this );
    }

    private final IndexerFrame window;
    String text;
    JLabel label;
}
