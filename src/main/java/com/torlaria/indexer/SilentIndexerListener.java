package com.torlaria.indexer;

/**
 * An IndexerListener that does nothing. This is a package private class, since
 * it is only used as a default in indexers that have no listener.
 */
final class SilentIndexerListener implements IndexerListener
{
    /**
     * Lets the indexer call its listener without null checks. These methods declare no exceptions
     * and do nothing.
     */
    public void indexingStarted()
    {
    }

    public void indexingFile( String filename, int nth, int total )
    {
    }

    public void reportError( String message )
    {
    }

    public void sortingWords( int nWords )
    {
    }

    public void logMessage( int level, String message )
    {
    }

    public void finished()
    {
    }
}
