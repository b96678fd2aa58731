package com.torlaria.indexer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This action listener calls the window's browse method
 */
final class StartActionListener implements ActionListener
{
    /**
     * Construct an action listener
     */
    StartActionListener( IndexerFrame window )
    {
	this.window = window;
    }

    public void actionPerformed( ActionEvent evt )
    {
	// Opens the window's browse step. StopActionListener is the one that calls startIndexing.
	this.window.browse();
    }

    private final IndexerFrame window;
}
