package com.torlaria.indexer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Vector;

/**
 * This is a class that builds an index of all the words among a vector of
 * specified parts of HTML or other documents.
 */
public class Indexer
{
    /**
     * Construct an indexer using a default selection of documents parts.
     * @param indexName the name of the index, used to name files
     * @param filter the filter to select documents with a given name
     * @param listener a listener to call with indexing status updates
     */
    public Indexer( String indexName, FilenameFilter filter,
                    IndexerListener listener )
    {
	this.indexName = indexName;
	this.filter = filter;
	this.listener = listener;

	// Both constructors build the same key filter chain; keep them in step so indexes built either
	// way use the same keys.
	FilterChain keyFilter = new FilterChain();
	keyFilter.addFilter( new LowerCaseNormalizer() );
	keyFilter.addFilter( new SuffixStemmer() );
	keyFilter.addFilter( new MinLengthFilter() );

	// A part's position in extras is the bit set for it later: TITLE is bit 0, META bit 1, BODY
	// bit 2.
	Vector<String> extras = new Vector<String>();
	extras.addElement( "TITLE" );
	extras.addElement( "META" );
	extras.addElement( "BODY" );
	segments = new TableStore[1];
	segments[0] = new TableStore( keyFilter, extras );

	try
	{
	    // If this fails, the error is only printed and writer stays null.
	    this.writer = new WordIndex();
	}
	catch ( java.io.IOException ioe )
	{
	    ioe.printStackTrace( System.err );
	}	
    }

    /**
     * Construct an indexer with a list of document parts {as Strings).
     * @param indexName the name of the index, used for filenames
     * @param filter the filename filter to use for selecting files
     * @param extras a vector of Strings naming the document parts to index
     * @param listener a listener to call with indexing status updates
     */
    public Indexer( String indexName, FilenameFilter filter, Vector extras,
		    IndexerListener listener )
    {
	this.indexName = indexName;
	this.filter = filter;
	this.listener = listener;

	FilterChain keyFilter = new FilterChain();
	keyFilter.addFilter( new LowerCaseNormalizer() );
	keyFilter.addFilter( new SuffixStemmer() );
	keyFilter.addFilter( new MinLengthFilter() );
	this.segments = new TableStore[1];
	this.segments[0] =  new TableStore( keyFilter,  extras );

	try
	{
	    this.writer = new WordIndex();
	}
	catch ( java.io.IOException ioe )
	{
	    ioe.printStackTrace( System.err );
	}	
    }

    /**
     * Drop the current index data and start again.
     */
    public void flush()
    {
	for( int i = 0; i < this.segments.length; i++ )
	{
	    this.segments[i].clear();
	}
	this.writer.discard();
    }

    /**
     * Add another indexer listener
     */
    public void addListener( IndexerListener l )
    {
	// combine ignores a null l. If no listener was set yet, l becomes the only one.
	this.listener = CompositeIndexerListener.combine( this.listener, l );
    }

    /**
     * Index the contents of a directory and its subdirectories.
     * @param dir the directory to scan for files
     * @param relativePath the base from which to build the relative filename
     */
    public void indexDirectory( File dir, String relativePath )
    {
	// Make sure we have a listener
	if ( this.listener == null )
	    this.listener = new SilentIndexerListener();
	// Adjust prefix to end in a slash if not empty
	relativePath = relativePath.replace( File.separatorChar, '/' );
	// The prefix ends up using forward slashes and ending in one, e.g. "docs\a" on Windows becomes
	// "docs/a/". An empty prefix stays empty, so ids get no leading slash.
	if ( relativePath.length() > 0 && ! relativePath.endsWith( "/" ) )
	    relativePath = relativePath + "/";
	// Count files
	this.totalCount = 0;
	this.indexedCount = 0;
	// totalCount must be filled before indexing so progress reports carry the final total.
	countFiles( dir );
	this.batchCount = 0;
	// Do the work
	indexFiles( dir, relativePath );
	// Write the final index chunk
	try 
	{ 
	    // Writes only the words collected since the last periodic write; an empty table is
	    // skipped.
	    if ( segments[0].size() > 0 )
		this.writer.writeIndex( segments[0] ); 
	}
	catch ( IOException ioe )
	{
	    ioe.printStackTrace( System.err );
	}
    }

    /**
     * Count the files to index, keeping a running total.
     */
    protected void countFiles( File file )
    {
	// list returns null when the path is not a directory or cannot be read, which counts here as
	// no files.
	String[] files = file.list( this.filter );
	if ( files != null )
	{
	    for( int i = 0; i < files.length; i++ )
	    {
		File sf = new File( file, files[i] );
		this.totalCount = this.totalCount + 1;
		this.totalBytes = this.totalBytes + sf.length();
	    }
	}
	files = file.list( this.directoryFilter );
	if ( files == null )
	    return;
	for( int i = 0; i < files.length; i++ )
	{
	    // Directories count toward the total. indexFiles increments indexedCount for each one, so
	    // the last nth reported can reach total.
	    this.totalCount = this.totalCount + 1;
	    countFiles( new File( file, files[i] ) );
	}
    }

    /**
     * Index the files in a directory
     */
    protected void indexFiles( File file, String prefix )
    {
	// Ensure that the file exists and is a directory.
	if ( ! file.exists() )
	    return;
	if ( ! file.isDirectory() )
	    return;
	// Get files and subdirectories.
	String[] subdirs = file.list( this.directoryFilter );
	String[] files = file.list( this.filter );
	// Index files in list.
	if ( files != null )
	{
	    Runtime.getRuntime();
	    for( int i = 0; i < files.length; i++ )
	    {
		// Index the file
		File sf = new File( file, files[i] );	 
		String fileId = prefix + files[i];
		// The id is the prefix plus the name, e.g. "docs/a.html", and the file length is the hit's
		// size.
		Hit pos = new Hit( fileId , fileId, (int) sf.length() );
		try
		{
		    // indexedCount is incremented before the call, so the first file reports 1.
		    this.listener.indexingFile( fileId, 
						++this.indexedCount, 
						this.totalCount );
		}
		catch ( java.rmi.RemoteException rem )
		{
		}
		long byteCount = sf.length();
		FileInputStream in = null;
		try 
		{
		    Vector extras = segments[0].getExtras();
		    in = new FileInputStream(sf);
		    PairSource si =  new HtmlTextSource( in, extras );
		    // intHit is the interned key for this file, used as the row in every word table.
		    Integer intHit = segments[0].internKey( pos );
		    NamePair pair = null;
		    while( ( pair = si.nextPair() ) != null )
		    {
			VectorTable vt = segments[0].getOrCreateTable( pair.getFirst(), intHit );
			// The loop body runs at most once because of the break. A null table means the word is
			// skipped.
			while ( vt != null )
			{
			    vt.addCount( intHit, 1 );
			    // Words in a part not listed in extras are counted but set no bit. With the
			    // default parts, a word in BODY sets bit 2.
			    int extraNum = extras.indexOf( pair.getSecond() );
			    if ( extraNum != -1 )
			    {
				BigBitSet set = (BigBitSet) vt.getElement( intHit, 1 );
				if ( set == null )
				    vt.setElement( intHit, 1, set = new BigBitSet() );
				if ( ! set.isSet( extraNum ) )
				    set.setBit( extraNum );
			    }
			    break;
			}
		    }
		   
		    
		    // Periodically write out the current index
		    int tableSize = ( this.batchCount + 1 ) * segments[0].size();
		    // While indexing the fourth file since the last write, batchCount is 3. A table of
		    // 1001 words then gives (3 + 1) * 1001 = 4004 > 4000, and the table is written.
		    if ( tableSize > 4000 )
		    {
			this.writer.writeIndex( segments[0] );
			// Reset to 0 here and then incremented below, so the next file starts with batchCount
			// 1.
			this.batchCount = 0;
		    }
		}
		catch ( java.io.IOException ioe )
		{
		    // A failure in one file is reported and printed, and scanning moves on to the next
		    // file.
		    try
		    {
			this.listener.reportError( "I/O error scanning " 
						   + sf );
		    }
		    catch ( java.rmi.RemoteException rem )
		    {
		    }
		    ioe.printStackTrace();
		}
		catch ( Exception ex )
		{
		    try
		    {
			this.listener.reportError( ex.toString()
						   + " scanning " 
						   + sf );
		    }
		    catch ( java.rmi.RemoteException rem )
		    {
		    }
		    ex.printStackTrace();
		}
		finally
		{
		    if ( in != null )
		    {
			// Close errors are ignored so the next file is still indexed.
			try { in.close(); }
			catch ( java.io.IOException ioe ) { }
		    }
		}
		// Counted even when the file failed.
		this.batchCount++;
	    }
	}
	// Index files in subdirectories
	if ( subdirs == null )
	    return;
	for( int i = 0; i < subdirs.length; i++ )
	{
	    // Matches the directory count added in countFiles.
	    indexedCount++;
	    indexFiles( new File( file, subdirs[i] ), prefix + subdirs[i] 
		    + "/" );
	}
    }

    /**
     * Write the index to disk.
     */
    public void saveIndex()
    {
	// An I/O failure while building the index goes to the listener and is not thrown to the
	// caller.
	try { ByteArrayStore.buildIndex( segments[0], writer, indexName,
				       this.listener ); }
	catch ( java.io.IOException ioe )
	{
	    try
	    {
		this.listener.reportError( "Error saving index " 
					   + ioe.toString() );
	    }
	    catch ( java.rmi.RemoteException rem )
	    {
	    }
	}
    }

    protected IndexerListener listener;
    protected String indexName;
    protected WordIndex writer;
    protected FilenameFilter filter;
    protected int totalCount;
    protected int indexedCount;
    protected long totalBytes;
    protected int batchCount;

    /**
     * A table store to hold parts of the index 
     */
    protected TableStore[] segments;

    /**
     * A filter that selects subdirectories
     */
    protected static FilenameFilter directoryFilter = new DirectoryNameFilter();

    /**
     * Main method to run the indexer from the command line.
     */
    public static void main( String[] args )
    {
	// Needs a directory, an index name and at least one filter.
	if ( args.length < 3 )
	{
	    System.out.println( "Format: Indexer <dir> <index name> " +
				"<filter1> <filter2> <filter...>" );
	    System.exit( 1 );
	}
	String name = args[1];
	String patterns[] = new String[args.length - 2];
	System.arraycopy( args, 2, patterns, 0, args.length - 2 );
	for( int i = 0; i < patterns.length; i++ )
	{
	    // A bare extension becomes a glob: ".html" turns into "*.html".
	    if ( patterns[i].startsWith( "." ) )
		patterns[i] = "*" + patterns[i];
	}
	PatternFilter instance = new PatternFilter( patterns );
	long startTime = System.currentTimeMillis();
	IndexerListener listener = new ConsoleIndexerListener();
	try
	{
	    Indexer indexer = new Indexer( name, instance, listener );
	    try
	    {
		listener.indexingStarted();
	    }
	    catch ( java.rmi.RemoteException rem )
	    {
	    }
	    indexer.indexDirectory( new File( args[0] ), "" );
	    indexer.saveIndex();
	    try
	    {
		listener.finished();
	    }
	    catch ( java.rmi.RemoteException rem )
	    {
	    }
	    long duration = ( System.currentTimeMillis() - startTime ) / 1000;
	    // Integer division: 7300 seconds prints "2 hours", 150 prints "2 minutes", and 120 or less
	    // prints seconds.
	    if ( duration > 3600 )
		System.out.println( "Index created in " + duration / 3600 
				    + " hours" );
	    else if ( duration > 120 )
		System.out.println( "Index created in " + duration / 60
				    + " minutes" );
	    else 
		System.out.println( "Index created in " + duration 
				    + " seconds" );
	}
	catch ( Exception e )
	{
	    e.printStackTrace( System.err );
	}
    }
}
