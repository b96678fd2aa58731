package com.torlaria.fs;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * A parsing class that understands directory listing lines under MacOS.
 */

public class PosixParser_MACOS extends PosixParser implements PosixModeConstants
{
  /**
   * This field is shared and unused in this class.
   */
  private static final Calendar calendar = new GregorianCalendar();

  // read bits for owner, group and others
  private static final int READ_MASK = 0444;


  /**
   * Creates an instance of the PosixParser_MACOS with default values for parsing lines.
   *
   */
  public PosixParser_MACOS()
  {
    super();
  }


  /**
   * parses an individual line.
   *
   * @param path   URI representation of the path of the current line is at
   * @param l      The line to parse.
   *
   * @return PosixInode representing the line.  Returns null if the line was not valid.
   */
  public PosixInode parseLine( final URI path, final String l)
  {
    final StringTokenizer tok = new StringTokenizer( l);

    // Shorter lines are skipped, which also guards the fixed nextToken calls below; a non-numeric
    // size still throws NumberFormatException.
    if ( tok.countTokens() < 7) {
      return( null);
    }

    final PosixInode inode = new PosixInode();

    inode.mode = PosixParser_UNIX.parseMode( tok.nextToken().toLowerCase());

    /*
     * If any read bit is set, make the entry readable by everyone.
     */
    if ( ( inode.mode & READ_MASK) != 0) {
      // Any single read bit widens to all three read bits, so a mode of 0400 becomes 0444.
      inode.mode |= READ_MASK;
    }

    final boolean directory =  inode.isDirectory();

    // Directories skip both size fields, so their length is never set from the line.
    if ( directory) {
      tok.nextToken();
      tok.nextToken();
    }
    else {
      // Sum the two size fields, each rounded up to a 128 byte block, plus one block.

      final long length = Long.parseLong( tok.nextToken() );
      final long nblocks = Long.parseLong( tok.nextToken() );
      tok.nextToken();

      long size = 128 + nblocks;

      /* Round up to next block if remainder */
      if ( ( nblocks % 128) > 0) {
        size += (128 - (nblocks % 128));
      }

      size += length;

      if ( ( length % 128) > 0) {
        size += (128 - (length % 128));
      }

      inode.length = size;
    }

    inode.lastModified = PosixParser_UNIX.parseDate( tok.nextToken().toLowerCase(), tok.nextToken(), tok.nextToken());

    /*
     * The name runs up to the next U+E000 character.
     */
    String fileName = MacOSURI.decode( tok.nextToken( "\uE000" ).trim());

    /*
     * Ignore the "." entry.
     */
    if ( fileName.equals( "." )) {
      return( null);
    }

    /*
     * Ignore the ".." entry.
     */
    if ( fileName.equals( ".." )) {
      return( null);
    }

    /*
     * Append the ".bin" suffix if it is missing.
     */

    if ( inode.isDevice() && !fileName.endsWith( ".bin" )) {
      // Every device name ends up with the ".bin" suffix exactly once.
      fileName += ".bin";
    }

    inode.path = path.resolve( fileName );

    return( inode);
  }
}
