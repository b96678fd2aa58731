/*
 * Prints indexer progress to standard output and errors to standard error, one line per event. For
 * example, indexingFile("a.html", 3, 10) prints "Indexing a.html 3/10".
 */
package com.torlaria.indexer;

/**
 * A simple indexer listener that writes progress to the console
 */
final class ConsoleIndexerListener implements IndexerListener
{
    public void indexingStarted()
    {
	System.out.println( "Indexing..." );
    }

    public void indexingFile( String name, int nth, int total )
    {
	System.out.println( "Indexing " + name + " " 
			    + nth + "/" + total );
    }

    public void reportError( String message )
    {
	System.err.println( "Index error " + message );
    }

    public void sortingWords( int total )
    {
	System.out.println( "Sorting " + total + " words..." );
    }

    /**
     * The level is ignored, so every message is printed with a trailing space.
     */
    public void logMessage( int level, String message )
    {
	System.out.println( message + " " );
    }

    public void finished()
    {
	System.out.println( "done" );
    }
}
