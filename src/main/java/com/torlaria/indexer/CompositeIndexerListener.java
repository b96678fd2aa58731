package com.torlaria.indexer;

/**
 * An IndexerListener implementation that splits messages between multiple
 * listeners. This composite indexer can be nested to provide more than two
 * outputs.
 */
public class CompositeIndexerListener implements IndexerListener
{
    /**
     * Construct an empty listener (do nothing);
     */
    protected CompositeIndexerListener()
    {
    }

    /**
     * Construct a composite listener to span two others.
     * @param a the indexer to use for the first listener
     * @param b the indexer to use for the second listener
     */
    public CompositeIndexerListener( IndexerListener a, IndexerListener b )
    {
	// Either listener may be null. Every method skips a null one, so the protected empty
	// constructor gives a listener that forwards nothing.
	this.first = a;
	this.second = b;
    }

    /**
     * A static method for idiomatically constructing the most appropriate
     * composite listener from an existing listener and an additional listener.
     * @param a the first (existing) listener
     * @param b the listener to add
     * @return a listener that uses both a and b if they are not null
     */
    public static IndexerListener combine( IndexerListener a, IndexerListener b )
    {
	// Returns the other argument when one is null, and null when both are. Callers can start from
	// a null listener and keep adding to it.
	if ( a == null )
	    return b;

	if ( b == null )
	    return a;

	// Nesting keeps call order: combine(combine(a, b), c) calls a, then b, then c.
	return new CompositeIndexerListener( a, b );
    }

    public void finished()
    {
	// Each listener gets its own try block. An exception from the first, including a
	// RemoteException, is dropped and the second is still called. Every method below follows this
	// pattern.
	try
	{
	    if ( first != null )
		first.finished();
	}
	catch ( Exception ex )
	{
	}	
	try
	{
	    if ( second != null )
		second.finished();
	}
	catch ( Exception ex )
	{
	}
    }

    public void reportError( String error )
    {
	try
	{
	    if ( first != null )
		first.reportError( error );
	}
	catch ( Exception ex )
	{
	}	
	try
	{
	    if ( second != null )
		second.reportError( error );
	}
	catch ( Exception ex )
	{
	}
    }

    public void indexingFile( String filename, int nth, int total )
    {
	try
	{
	    if ( first != null )
		first.indexingFile( filename, nth, total );
	}
	catch ( Exception ex )
	{
	}	
	try
	{
	    if ( second != null )
		second.indexingFile( filename, nth, total );
	}
	catch ( Exception ex )
	{
	}
    }

    public void sortingWords( int total )
    {
	try
	{
	    if ( first != null )
		first.sortingWords( total );
	}
	catch ( Exception ex )
	{
	}	
	try
	{
	    if ( second != null )
		second.sortingWords( total );
	}
	catch ( Exception ex )
	{
	}
    }

    public void indexingStarted()
    {
	try
	{
	    if ( first != null )
		first.indexingStarted();
	}
	catch ( Exception ex )
	{
	}	
	try
	{
	    if ( second != null )
		second.indexingStarted();
	}
	catch ( Exception ex )
	{
	}
    }

    public void logMessage( int level, String message )
    {
	try
	{
	    if ( first != null )
		first.logMessage( level, message );
	}
	catch ( Exception ex )
	{
	}	
	try
	{
	    if ( second != null )
		second.logMessage( level, message );
	}
	catch ( Exception ex )
	{
	}
    }


    private IndexerListener first;
    private IndexerListener second;
}
