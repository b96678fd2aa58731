package com.torlaria.indexer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This action listener runs the window's start indexing method
 */
final class StopActionListener implements ActionListener
{
    /**
     * Construct an action listener
     */
    StopActionListener( IndexerFrame window )
    {
	this.window = window;
    }

    public void actionPerformed( ActionEvent evt )
    {
	// Starts indexing through the window; nothing is stopped here.
	this.window.startIndexing();
    }

    private final IndexerFrame window;
}
