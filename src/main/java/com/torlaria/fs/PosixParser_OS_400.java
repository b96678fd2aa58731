package com.torlaria.fs;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * Class PosixParser_OS_400 parses directory listing lines on the IBM AS/400.
 *
 * @see PosixParser
 */

public class PosixParser_OS_400 extends PosixParser implements PosixModeConstants { 

  /**
   * This calendar is static and shared by all instances, so parseLine is not safe to call from
   * several threads at once.
   */
  private static final Calendar calendar = new GregorianCalendar();


  /**
   * Creates an instance of the PosixParser_OS_400 with default values
   * for parsing lines.
   */
  public PosixParser_OS_400() {
    super();
  } 

  /**
   * parses an individual line.
   * A line has either three fields (owner, type, name) or six fields
   * (owner, size, date, time, type, name); otherwise its last field is the name.
   *
   * @param path URI representation of the path of the current line is at
   * @param l The line to parse.
   *
   * @return A PosixInode representing the line.
   */
  public PosixInode parseLine( URI path, String l) { 
    PosixInode inode = new PosixInode();
    String user = null, type = null, name = null, date = null, time = null;
    long length = 0L;

    StringTokenizer tok = new StringTokenizer( l);
    // countTokens is read before any token is taken, so both branch tests see the full field
    // count.
    if ( tok.countTokens() == 3) {
      user = tok.nextToken();
      type = tok.nextToken();
      name = tok.nextToken();
    }
    else if ( tok.countTokens() == 6) {
      /* Pull off the fields one by one. */
      user = tok.nextToken();
      // Throws NumberFormatException when the size field is not numeric.
      length = Long.parseLong( tok.nextToken() );
      date = tok.nextToken();
      time = tok.nextToken();
      type = tok.nextToken();
      name = tok.nextToken();
    }
    else {
      // With any other field count the last token is taken as the name and no type is known. An
      // empty line names no entry.
      while ( tok.hasMoreElements() ) {
        name = tok.nextToken();
      }
      if ( name == null) return null;
    }

    boolean isDir = name.endsWith( "/");

    // 0x4000 marks a directory, 0x8000 a regular file
    if ( isDir) {
      // A trailing or leading slash takes priority over the type field in deciding that the entry
      // is a directory.
      inode.mode |= 0x4000;
    }
    else if ( name.startsWith( "/")) {
      inode.mode |= 0x4000;
    }
    else if ( type == null) {
      inode.mode |= 0x8000;
    }
    else if ( type.equals( "*FLR") || type.equals( "*DIR") || type.equals( "*LIB")) {
      inode.mode |= 0x4000;
    }
    else {
      inode.mode |= 0x8000;
    }

    // read, write and execute for everyone
    inode.mode |= 0x1ff;

    inode.length = length;

    if ( date != null) {
      StringTokenizer tkmonth = new StringTokenizer( date, "/ " );
      // Calendar months start at 0, so one is subtracted from the month field.
      calendar.set( Calendar.MONTH, Integer.parseInt( tkmonth.nextToken() ) - 1 );
      calendar.set( Calendar.DATE, Integer.parseInt( tkmonth.nextToken() ) );
      calendar.set( Calendar.YEAR, Integer.parseInt( tkmonth.nextToken() ) );
    }
    if ( time != null) {
      StringTokenizer tktime = new StringTokenizer( time, ": " );
      calendar.set( Calendar.HOUR_OF_DAY, Integer.parseInt( tktime.nextToken() ) );
      calendar.set( Calendar.MINUTE, Integer.parseInt( tktime.nextToken() ) );
      calendar.set( Calendar.SECOND, Integer.parseInt( tktime.nextToken() ) );
    }

    // Fields not set from this line keep their values from the previous call, or the current time
    // on first use, so entries without a date take a leftover timestamp.
    inode.lastModified = calendar.getTime().getTime();

    // strip one leading and one trailing slash
    boolean addSlash = name.startsWith( "/" );
    if ( addSlash) {
      // A lone "/" is kept as it is rather than turned into an empty name.
      if ( name.length() > 1) {
        name = name.substring( 1 );
      }
    }
    addSlash = name.endsWith( "/");
    if ( addSlash) {
      if ( name.length() > 1) {
        name = name.substring( 0, name.length() - 1 );
      }
    }

    inode.path = path.resolve( name );

    if ( user != null) {
      // The owner is resolved through the group table and the result is stored in user.
      inode.user = lookupGid( user);
    }

    return( inode);
  } 
}
