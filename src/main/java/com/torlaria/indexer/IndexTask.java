/*
 * Runs one indexing job on a background thread. It builds an Indexer named from the window's
 * index-name field with a PatternFilter over the given globs, then announces the start, scans the
 * root directory, saves the index and announces the finish.
 */
package com.torlaria.indexer;

import java.io.File;

/**
 * A runnable task that creates the index on a background thread.
 */
final class IndexTask implements Runnable
{
    IndexTask( File root, String[] filters, IndexerListener listener,
	       IndexerFrame window )
    {
	this.root = root;
	this.filters = filters;
	this.listener = listener;
	this.window = window;
    }

    public void run()
    {
	// The index name is read when run begins, so later edits to the field do not affect this job.
	Indexer indexer = new Indexer( window.indexNameField.getText(), 
				       new PatternFilter( filters ),
				       listener );
	// A RemoteException from the listener is ignored so indexing continues.
	try
	{
	    listener.indexingStarted();
	}
	catch ( java.rmi.RemoteException rem )
	{
	}
	// The root's own path serves as the prefix, so every file id begins with it in '/' form.
	indexer.indexDirectory( root, root.getPath() );
	indexer.saveIndex();
	try
	{
	    listener.finished();
	}
	catch ( java.rmi.RemoteException rem )
	{
	}
    }

    private final File root;
    private final IndexerListener listener;
    private final String[] filters;
    private final IndexerFrame window;
}
