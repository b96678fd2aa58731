package com.torlaria.indexer;

import java.io.File;
import java.io.FilenameFilter;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An implementation of an RMI index server that can create indexes
 */
public class IndexServiceImpl implements IndexService
{
    /**
     * Service an indexing request. If the request is not a duplicate, split the
     * work off on a new thread, and save the thread in a table of active
     * agents.
     */
    public Object index( String base, String indexName, FilenameFilter filter,
			  Vector extras, IndexerListener listener )
	throws java.rmi.RemoteException
    {
	StringPair ids = new StringPair( base, indexName );
	// A request with the same base path and index name as a job in the table joins that job. Its
	// listener is added to the running indexer and the same id is returned.
	if ( jobs.containsKey( ids ) )
	{
	    Indexer indexer = ((IndexingThread) jobs.get( ids )).scanner;
	    indexer.addListener( listener );
	    return ids;
	}
	else
	{
	    File root = new File( base );
	    String canonicalName = root.toString();
	    // A missing base or a plain file yields null and starts no job.
	    if ( ! root.exists() || ! root.isDirectory()  )
		return null;
	    Thread thread = new IndexingThread( this, ids, root, 
						indexName, filter, extras, 
						listener );
	    thread.setPriority( Thread.MIN_PRIORITY );
	    // Registered before start so that stopIndex can find the job as soon as it runs.
	    jobs.put( ids, thread );
	    thread.start();
	    return ids;
	}
    }

    /**
     * Stop an indexing job if it is still active. If it is not found, raise an
     * IllegalArgumentException.
     */
    public void stopIndex( Object id )
	throws IllegalArgumentException, java.rmi.RemoteException
    {
	// An unknown id, including one already stopped, raises IllegalArgumentException. A null id
	// makes Hashtable.get throw NullPointerException.
	Thread thread = (Thread) this.jobs.get( id );
	if ( thread == null )
	    throw new IllegalArgumentException( "Index job not found" );
	this.jobs.remove( id );
	//noinspection deprecation
	thread.stop();
    }

    /**
     * Access the current set of active jobs.
     */
    static Hashtable getJobs( IndexServiceImpl sc )
    {
	// Returns the live table, not a copy.
	return sc.jobs;
    }

    /**
     * Start the service: export it and bind it as "IndexService" in a new RMI
     * registry on this machine, on the given port (default 1099).
     */
    public static void main( String[] args ) throws java.rmi.RemoteException
    {
	// A non-numeric first argument throws NumberFormatException. With no argument, the standard
	// registry port 1099 is used.
	int port = args.length > 0 ? Integer.parseInt( args[0] )
	    : Registry.REGISTRY_PORT;
	Registry registry = LocateRegistry.createRegistry( port );
	// Port 0 lets the system choose the port for the exported object. rebind replaces any existing
	// "IndexService" binding.
	registry.rebind( "IndexService",
			 UnicastRemoteObject.exportObject( new IndexServiceImpl(), 0 ) );
	System.out.println( "IndexService bound in the registry on port " + port );
    }

    /**
     * A collection of running index jobs used to implement the stop method.
     * Keys are StringPairs holding the base path and index name of the job.
     */
    private Hashtable jobs = new Hashtable();
}
