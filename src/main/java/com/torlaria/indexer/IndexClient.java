package com.torlaria.indexer;

import java.io.File;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

/**
 * A command-line client of the RMI index service: asks the service bound as
 * "IndexService" in the registry at host:port to index a directory, and
 * prints its progress until it is done.
 */
public class IndexClient extends CompositeIndexerListener
{
    IndexClient()
    {
	// The console listener prints the progress the service reports.
	super( new ConsoleIndexerListener(), null );
    }

    public synchronized void finished()
    {
	super.finished();
	// done is set under the lock before notifyAll, so waitFinished also returns when the job
	// finished before it started waiting.
	this.done = true;
	notifyAll();
    }

    /**
     * Wait until the service reports that the job is finished.
     */
    synchronized void waitFinished() throws InterruptedException
    {
	while ( ! this.done )
	    wait();
    }

    private boolean done;

    public static void main( String[] args ) throws Exception
    {
	// At least one filter is required after host, port, dir and index name.
	if ( args.length < 5 )
	{
	    System.out.println( "Format: IndexClient <host> <port> <dir> " +
				"<index name> <filter1> <filter...>" );
	    System.exit( 1 );
	}
	IndexService service = (IndexService) LocateRegistry.getRegistry(
	    args[0], Integer.parseInt( args[1] ) ).lookup( "IndexService" );
	String patterns[] = new String[args.length - 4];
	for( int i = 0; i < patterns.length; i++ )
	    patterns[i] = args[i + 4].startsWith( "." ) ? "*" + args[i + 4] : args[i + 4];
	Vector extras = new Vector();
	extras.addElement( "TITLE" );
	extras.addElement( "META" );
	extras.addElement( "BODY" );
	IndexClient client = new IndexClient();
	Object id = service.index( new File( args[2] ).getAbsolutePath(),
				   new File( args[3] ).getAbsolutePath(),
				   new PatternFilter( patterns ), extras,
				   (IndexerListener) UnicastRemoteObject.exportObject( client, 0 ) );
	if ( id == null )
	{
	    System.out.println( "Not a directory: " + args[2] );
	    System.exit( 1 );
	}
	client.waitFinished();
	// The exported client keeps the RMI runtime running, so the JVM is ended explicitly.
	System.exit( 0 );
    }
}
