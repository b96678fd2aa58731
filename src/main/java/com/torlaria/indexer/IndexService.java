package com.torlaria.indexer;

import java.io.FilenameFilter;
import java.util.Vector;

/**
 * Interface for a RMI indexing service.
 */
public interface IndexService extends java.rmi.Remote
{
    /**
     * Create a word index for the contents of a given directory and its
     * subdirectories. The index will use data in parts of documents named in
     * the extras parameter. The method will periodically call a listener to
     * report on step completions.
     * @param base the name of the base directory to index
     * @param indexName a name for the index
     * @param filter a filename filter that selects files to index
     * @param extras a set of document parts to use in the index (e.g. "BODY")
     * @param listener a listener that receives occasional status messages
     * @return an identifier for the index (null if the base directory does
     *         not exist)
     * @throws RemoteException for network failures
     */
    public Object index( String base, String indexName, FilenameFilter filter,
			  Vector extras, IndexerListener listener )
	throws java.rmi.RemoteException;

    /**
     * Stop an indexing job that is currently in progress.
     * @param id the id for the job returned by an index() call
     * @throws IllegalArgumentException if the job id is not found
     * @throws RemoteException for RMI connection failures
     */
    public void stopIndex( Object id )
	throws IllegalArgumentException, java.rmi.RemoteException;
}
