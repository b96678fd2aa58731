package com.torlaria.indexer;

import java.io.File;

/**
 * This class is an implementation of FilenameFilter that matches a filename
 * against any of a vector of glob patterns.
 */
public class PatternFilter implements java.io.FilenameFilter,
java.io.Serializable
{
    /**
     * Construct a FilenameFilter using a list of patterns in glob form
     * @param patterns one or more glob pattern expressions (e.g. "*.*")
     */
    public PatternFilter( String[] patterns )
    {
	// Three matchers per pattern: as given, lower case and upper case. "*.Html" thus matches
	// "a.Html", "a.html" and "A.HTML" but not "a.hTML". An empty list accepts nothing.
	this.patterns = new com.torlaria.util.PatternMatch[ patterns.length * 3 ];
	for( int i = 0, k = 0; i < patterns.length; i++, k+= 3 )
	{
	    this.patterns[k] = new com.torlaria.util.PatternMatch( patterns[i] );
	    this.patterns[k+1] = new com.torlaria.util.PatternMatch( 
			    patterns[i].toLowerCase() );
	    this.patterns[k+2] = new com.torlaria.util.PatternMatch(
			    patterns[i].toUpperCase() );
	}
    }

    /**
     * Test whether a file name matches any of the indexed patterns
     */
    public boolean accept( File dir, String filename )
    {
	// The directory is ignored; only the name is tested.
	for( int i = 0; i < patterns.length; i++ )
	{
	    if ( patterns[i].matches( filename ) )
		return true;
	}
	return false;
    }

    /**
     * A list of pattern expressions (globs)
     */
    protected com.torlaria.util.PatternMatch[] patterns;


    /**
     * Kept fixed so that filters serialized for RMI calls still deserialize after changes to this
     * class.
     */
    static final long serialVersionUID = 4724814567789493073L;
}
