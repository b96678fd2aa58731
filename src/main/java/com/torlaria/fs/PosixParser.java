package com.torlaria.fs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class for parsers that turn directory listing lines into
 * {@link PosixInode} entries. It keeps name to id lookup tables for
 * users and groups.
 */

public abstract class PosixParser { 

  /**
   * Keys are names and values are Integer ids; both tables start empty and are filled only through
   * putUid and putGid.
   */
  private Hashtable gidByName;
  private Hashtable uidByName;

  /**
   * Default constructor.
   */
  public PosixParser() {
    gidByName = new Hashtable();
    uidByName = new Hashtable();
  } 

  /**
   * Clears the lookup hashtable containing UID mapping entries.
   *
   */
  public void clearUids() {
    uidByName.clear();
  } 

  /**
   * 
   * Clears the lookup hashtable containing GID mapping entries.
   */
  public void clearGids() {
    gidByName.clear();
  } 

  /**
   * Create a URI from a string representation of that URI.
   * <P>
   *
   * Subclasses may override this for platforms whose names need other handling.
   *
   * @param n   String representation of the path.
   *
   * @return    URI where n represents the path.
   */
  public URI toUri( String n) {
    return new URI( n, ".");
  } 


  // PosixParser static methods. 

  /**
   * Instantiate the default parser and return it.
   */
  public static PosixParser createDefault()
    throws ClassNotFoundException, IllegalAccessException, InstantiationException {
    // Reflection needs a public no-argument constructor; any failure here reaches the caller as
    // one of the declared exceptions.
    return( (PosixParser)Class.forName( "com.torlaria.fs.PosixParser_Default" ).newInstance() );
  }

  /*
   * Upper-cases a string and replaces all nonalphanumeric characters with underscores,
   * so the value can be used as a class name suffix.
   */
  public static String normalizeKey( String n) {
    // Throws NullPointerException on a null name. For example "os/400" becomes "OS_400" and "Mac
    // OS" becomes "MAC_OS".
    final StringBuffer s = new StringBuffer( n.length() );
    for ( int i = 0; i < n.length(); i++) {
      final char c = Character.toUpperCase( n.charAt( i) );
      if ( Character.isLetterOrDigit( c) ) {
        s.append( c);
      }
      else {
        s.append( '_');
      }
    }
    return( s.toString() );
  }

  /**
   * Find a class with the given name, instantiate an instance of it, and return
   * the instance.
   * <P>
   *
   * If a class with that name cannot be instantiated, it will fall back to the default.
   *
   * @param n   The name of the platform, normalized into the class name suffix.
   *
   * @return    The instantiated class or the default.
   *
   * @see       #createDefault
   */
  public static PosixParser forName( String n) throws ClassNotFoundException,
    IllegalAccessException, InstantiationException {
    PosixParser rtn = null;
    try {
      // A name with no matching class, or a class that is not a PosixParser, falls to the catch,
      // so any such name yields the default parser.
      rtn = (PosixParser)Class.forName(
          "com.torlaria.fs.PosixParser_" + normalizeKey( n ) ).newInstance();
    }
    catch ( final Exception e) {
      // If the default parser itself cannot be created, that exception is thrown from inside the
      // catch and reaches the caller.
      rtn = createDefault();
    }
    return( rtn );
  }

  // PosixParser non-static methods. 


  /**
   * Look up the UID for a String name in the UID lookup table.
   *
   * @param n   The user name.
   *
   * @return    The resolved UID.
   */
  public int lookupUid( String n) {
    return lookupId( uidByName, n);
  } 


  /**
   * Resolve the passed String Value to a UID or GID.
   *
   * @param t   The lookup hashtable.
   * @param n   The String representation of the UID or GID to resolve.
   *
   * @return    The return ID value.
   */
  protected int lookupId( Hashtable t, String n) {
    // An empty name maps to id 0, the same as an unknown name; a null name throws
    // NullPointerException.
    if ( n.length() == 0) {
      return( 0);
    }
    int rtn = 0;
    Integer val = null;
    try {
      // A leading digit means a numeric id such as "501". A value like "5abc" fails to parse and
      // is then looked up by name.
      if ( Character.isDigit( n.charAt( 0) ) ) {
        rtn = Integer.parseInt( n);
      }
      else {
        val = (Integer)t.get( n);
        if ( val == null) {
          rtn = 0;
        }
        else {
          rtn = val.intValue();
        }
      }
    }
    catch ( final Exception e) {
      // The catch also covers a ClassCastException from a non-Integer value, which would be thrown
      // here again.
      val = (Integer)t.get( n);
      if ( val == null) {
        rtn = 0;
      }
      else {
        rtn = val.intValue();
      }
    }
    return( rtn);
  } 

  /**
   * Look up the GID for a String value in the GID lookup table.
   *
   * @param n   The String representation of the GID to resolve.
   *
   * @return    The resolved GID.
   */
  public int lookupGid( String n) {
    return lookupId( gidByName, n);
  } 

  /**
   * Hook for loading settings from a stream.
   * <P>
   * By default this method is a no op.
   *
   * @param stream   The stream to read.
   *
   * @throws IOException When the stream cannot be read.
   */
  public void loadStream( InputStream stream) throws java.io.IOException { 
  } 


  /**
   * Secondary hook for loading settings from a stream.
   * <P>
   * By default this method is a no op.
   *
   * @param stream InputStream for properties
   * @throws IOException if unable to read properties
   */
  public void loadStreamSecondary( InputStream stream) throws java.io.IOException { 
  } 


  /**
   * Reads lines from a reader, one at a time, and calls the parseLine method to
   * convert each line to a PosixInode. Lines for which parseLine returns null are skipped.
   *
   * @param path The path of the directory the lines describe.
   *
   * @param lines The reader being read.
   *
   * @return An array of PosixInode objects converted by the parse algorithm.
   *
   * @throws IOException When the associated stream cannot be read.
   */
  public PosixInode[] parseAll( URI path/*cwd*/, Reader lines) throws IOException { 
    BufferedReader s;
    // Reuse an existing BufferedReader rather than wrapping it twice; the reader is never closed
    // here, so the caller keeps ownership.
    if ( lines instanceof BufferedReader) {
      s = (BufferedReader)lines;
    }
    else {
      s = new BufferedReader( lines );
    }
    final Vector directory = new Vector();
    for ( String line; (line = s.readLine()) != null; ) {
      final PosixInode entry = parseLine( path, line );
      if ( entry != null) {
        directory.addElement( entry);
      }
    }
    // An input with no entries gives an empty array, never null.
    final PosixInode[] rtn = new PosixInode[ directory.size()];
    if ( rtn.length > 0) {
      directory.copyInto( rtn);
    }
    return( rtn);
  } 


  /**
   * Parsing method for a single line of a directory listing.
   * <P>
   *
   * Null is an acceptable return value for lines that don't describe an entry.
   *
   * @param path The path of the directory the line describes.
   * @param l   The line to be parsed.
   *
   * @return    The {@link PosixInode} this line described.
   */
  public abstract PosixInode parseLine( URI path, String l);

  /**
   * parses string arrays into PosixInodes.
   *
   * @param path The the path of the parent directory.
   * @param lines The lines to parse; null elements are skipped.
   *
   * @return The PosixInodes from these lines.
   */
  public PosixInode[] parseLines( URI path, String[] lines)
  { 
    final Vector directory = new Vector();
    // A null lines array throws NullPointerException.
    for ( int i = 0; i < lines.length; i++) {
      if ( lines[ i] != null) {
        final PosixInode entry = parseLine( path, lines[ i] );
        if ( entry != null) {
          directory.addElement( entry);
        }
      }
    }
    final PosixInode[] rtn = new PosixInode[ directory.size()];
    if ( rtn.length > 0) {
      directory.copyInto( rtn);
    }
    return( rtn);
  } 

  /**
   * Method to remove a uid entry from the UID mapping hashtable.
   *
   * @param n   The String containing the name of the UID to remove.
   */
  public void removeUid( String n) {
    uidByName.remove( n);
  } 

  /**
   * Remove a gid entry from the gid mapping hashtable.
   *
   * @param n     The String containing the name of the GID to remove.
   */
  public void removeGid( String n) {
    gidByName.remove( n);
  } 

  /**
   * Insert a uid mapping entry to the lookup hashtable.
   *
   * @param n     The String containing the name of the UID mapping to add.
   * @param id    The integer containing the uid mapping value.
   */
  public void putUid( String n, int id) {
    uidByName.put( n, new Integer( id) );
  } 

  /**
   * Insert a gid mapping entry to the lookup hashtable.
   *
   * @param n     The String containing the name of the GID mapping to add.
   * @param id    The integer containing the gid mapping value.
   */
  public void putGid( String n, int id) {
    gidByName.put( n, new Integer( id) );
  } 
}
