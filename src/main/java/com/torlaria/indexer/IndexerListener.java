package com.torlaria.indexer;

/**
 * A listener for status messages from an indexer. Useful to show progress on
 * a status display. The methods of this class raise RemoteExceptions to
 * simplify use with RMI.
 */
public interface IndexerListener extends java.rmi.Remote
{
    /**
     * Every method throws RemoteException so a listener can be exported and called over RMI. Local
     * callers must still catch it.
     */
    public void indexingStarted()
	throws java.rmi.RemoteException;

    public void indexingFile( String filename, int nth, int total )
	throws java.rmi.RemoteException;

    public void reportError( String message )
	throws java.rmi.RemoteException;

    public void sortingWords( int nWords )
	throws java.rmi.RemoteException;

    public void logMessage( int level, String message )
	throws java.rmi.RemoteException;

    public void finished()
	throws java.rmi.RemoteException;

}
