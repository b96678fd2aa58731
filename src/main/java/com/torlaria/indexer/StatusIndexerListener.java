/*
 * Shows indexer progress as a single line of text through a LabelUpdater. Each event replaces the
 * previous status, and finished clears it to an empty string.
 */
package com.torlaria.indexer;

/**
 * An indexer listener that writes log messages to a status label
 */
final class StatusIndexerListener implements IndexerListener
{  
    StatusIndexerListener( LabelUpdater status )
    {
	this.status = status;
    }

    /**
     * The label is left unchanged when indexing starts.
     */
    public void indexingStarted()
    {
    }

    public void indexingFile( String filename, int nth, int total )
    {
	// Only the file name is shown; nth and total are dropped.
	status.setStatus( "Indexing "  + filename );
    }

    public void reportError( String message )
    {
	status.setStatus( "Index error " + message );
    }

    public void sortingWords( int nWords )
    {
	status.setStatus( "Sorting " + nWords );
    }

    public void logMessage( int level, String message )
    {
	// The level is ignored, so every message replaces the status.
	status.setStatus( message );
    }

    public void finished()
    {
	status.setStatus( "" );
    }

    private final LabelUpdater status;
}
