package com.torlaria.indexer;

import java.io.File;
import java.io.FilenameFilter;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * This is a helper class to handle full-text indexing.
 */
class IndexingThread extends Thread{
    Indexer scanner;
    File directory;
    FilenameFilter fileFilter;
    IndexerListener listener;
    StringPair entry;
    
    /**
     * @param entry The job entry, removed from the owner's jobs when indexing is done
     * @param directory The directory whose files will be indexed
     * @param indexName The name of the index
     * @param fileFilter The filter selecting the files to index
     * @param fltrs The filters passed to the indexer
     * @param listener A reference to a remotely callable IndexerListener
     */
    public IndexingThread(IndexServiceImpl index,
            StringPair entry,
            File directory,
            String indexName,
            FilenameFilter fileFilter,
            Vector fltrs,
            IndexerListener listener) {
        this.owner=index;
        this.entry=entry;
        this.directory=directory;
        this.fileFilter=fileFilter;
        this.listener=listener;
        this.scanner=new Indexer(indexName,fileFilter,fltrs,listener);
    }
    
    private final IndexServiceImpl owner;

    /**
     * @see java.lang.Runnable#run
     */
    public void run() {
		try {
			try {
			    // A listener that cannot be reached must not stop indexing, so remote failures are
			    // ignored.
			    this.listener.indexingStarted();
			}catch(RemoteException re) {
			    // ignored
			}
	        this.scanner.indexDirectory(this.directory,"");
	        this.scanner.saveIndex();
	        this.scanner.flush();
			try {
			    this.listener.finished();
			}catch(RemoteException re) {
			    // ignored
			}
		
			// Runs only on normal completion; if another exception is thrown, the entry stays in
			// the jobs and finished is not sent.
			IndexServiceImpl.getJobs(this.owner).remove(this.entry);
			
			// Dropping the indexer reference lets its memory be reclaimed before finalization is
			// requested.
			this.scanner=null;
			System.runFinalization();
			
		}catch(ThreadDeath td){
			try {
			    this.listener.finished();
			}catch(RemoteException re) {
			    // ignored
			}
			throw (ThreadDeath) td.fillInStackTrace();
		}
    }
}
