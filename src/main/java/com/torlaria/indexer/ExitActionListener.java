package com.torlaria.indexer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This action listener exits the application
 */
final class ExitActionListener implements ActionListener
{
    public void actionPerformed( ActionEvent evt )
    {
	// Ends the whole JVM with status 0, stopping any indexing thread still running.
	System.exit( 0 );
    }
}
