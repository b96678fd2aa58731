package com.torlaria.fs;

import java.io.File;

/**
 * A URI for a path on an NTFS volume that is shared through Services for Macintosh (SFM).
 * <P>
 * Characters that NTFS does not allow in names are stored as private use glyphs: the control
 * characters 0x01-0x1F as U+F001-U+F01F, the characters " * / &lt; &gt; ? backslash | as
 * U+F020-U+F027 and the character 0xF0 as U+F02A. A space or dot at the end of a name is
 * stored as U+F028 or U+F029.
 * <P>
 * The {@link #encodeNtfsName} method maps the glyphs of an NTFS name back to plain characters.
 * The {@link #toNativePath} method converts a path to its NTFS form and {@link #toIndepPath}
 * converts an NTFS path back.
 */

public class NTFS_SFM_URI extends URI { 

  static final long serialVersionUID  = 318776670290377667L; 

  private static  char[] mac2ntfs;
  private static  char[] ntfs2mac; 

  /**
   * Default constructor
   */
  protected NTFS_SFM_URI(){
  } /*NTFS_SFM_URI() */

  /**
   * Constructor with parent and child
   * @param parent
   * @param child
   */
  public NTFS_SFM_URI( String parent, String child) {
    super(parent, child);
  } /*NTFS_SFM_URI(parent, child) */

  /**
   * Maps the SFM private use glyphs of an NTFS name back to plain characters.
   * The host's file separator (a backslash on Windows) becomes the U+E000 separator, a
   * trailing one is dropped, and a leading drive letter with colon gets a U+E000 in front.
   * <P>
   *
   * @param s   The NTFS name.
   *
   * @return    The converted name, or null if s is null.
   */
  public static String encodeNtfsName( String s)
  {
    if( s == null) {
      return null;
    }
    final StringBuffer buf = new StringBuffer( s.length() );
    final int len = s.length();
    for ( int i = 0; i < len; i++) {
      final char c = s.charAt( i);
      if ( c == File.separatorChar ) {
        if ( i != (len - 1) ) {
          buf.append( (char)0xe000 );
        }
      }
      // glyphs U+F000-U+F02A map back to the characters they stand for
      else if ( (c >= (char)0xf000) && (c <= (char)0xf02a) ) {
        buf.append( ntfs2mac[ c & 0xFF ] );
      }
      else {
        buf.append( c );
        // a colon after a drive letter
        if ( i == 1 && c == ':' && Character.isLetter( buf.charAt( 0 ) ) ) {
          buf.insert( 0, (char)0xe000 );
        }
      }
    }
    return( buf.toString() );
  }


  /**
   * Converts a path with U+E000 separators to its NTFS form. Separators become the host's
   * file separator (backslashes on Windows), characters NTFS can't hold become their SFM
   * glyphs, and a space or dot at the end of a name becomes U+F028 or U+F029. A lone drive letter
   * with colon gets a trailing separator.
   *
   * @param s   The path.
   *
   * @return    The NTFS path, or "" if s is null.
   */
  public String toNativePath( String s) {
    String rtnStr = "";
    if ( s == null) {
      return rtnStr;
    }

    if ( !containsSep( s) ) {
      rtnStr = s;
      return rtnStr;
    }

    StringBuffer buf = new StringBuffer( s.length() );
    final int len = s.length();
    for ( int i = 0; i < len; i++) {
      final char c = s.charAt( i);
      if ( c == (char)0xe000 ) {
        if ( i == 0 ) {
          // no separator before a drive letter with colon
          if ( !( len > 2 && s.charAt( 2 ) == ':' && Character.isLetter( s.charAt( 1 ) ) ) ) {
            buf.append( File.separatorChar );
          }
        }
        else if ( i == 2 ) {
          if ( len != 3 || ( Character.isLetter( buf.charAt( 0 ) ) && buf.charAt( 1 ) == ':' ) ) {
            buf.append( File.separatorChar );
          }
        }
        else if ( i != len - 1 ) {
          buf.append( File.separatorChar );
        }
      }
      // a space or dot that ends a name
      else if ( ( i == len - 1 || s.charAt( i + 1 ) == (char)0xe000 ) && ( c == ' ' || c == '.' ) ) {
        if ( c == ' ' ) {
          buf.append( (char)0xf028 );
        }
        else {
          buf.append( (char)0xf029 );
        }
      }
      else if ( c < 256 ) {
        buf.append( mac2ntfs[ c ] );
      }
      else {
        buf.append( c );
      }
    }

    // append the separator to a lone DOS drive letter
    if ( buf.length() == 2 && buf.charAt( 1 ) == ':' ) {
      buf.append( File.separatorChar );
    }

    rtnStr = buf.toString();
    return( rtnStr );
  } 

  /**
   * Converts an NTFS path back with {@link #encodeNtfsName}; strings that
   * containsSep accepts are returned unchanged.
   * @param str the path
   * @return the converted path, or "" if str is null
   */
  public String toIndepPath( String str) {
    String rtnStr;
    if ( str == null)  {
      return "";
    }
    if ( containsSep( str) ) {
      rtnStr = str;
    }
    else {
      rtnStr = encodeNtfsName( str);
    }
    return( rtnStr );
  }


  static
  {
    int i;
    // character to glyph table
    final char[] tmpMacToNtfs = new char[256];
    // glyph to character table, indexed by the low byte of U+F000-U+F02A
    final char[] tmpNtfsToMac =
    {
      // U+F000-U+F01F: control characters
      '\u0000', '\u0001', '\u0002', '\u0003', '\u0004', '\u0005', '\u0006', '\u0007',
      '\b', '\t', '\n', '\u000b', '\f', '\r', '\u000e', '\u000f',
      '\u0010', '\u0011', '\u0012', '\u0013', '\u0014', '\u0015', '\u0016', '\u0017',
      '\u0018', '\u0019', '\u001a', '\u001b', '\u001c', '\u001d', '\u001e', '\u001f',
      // U+F020-U+F027: characters NTFS does not allow in names
      '"', '*', '/', '<', '>', '?', '\\', '|',
      // U+F028-U+F029: space and dot at the end of a name
      ' ', '.',
      // U+F02A
      '\u00f0'
    };

    tmpMacToNtfs[ 0x00 ] = (char)0x0000;

    // control characters map to U+F001-U+F01F
    for ( i = 1; i < 32; i++)
    {
      tmpMacToNtfs[i] = (char)(0xf000 + i);
    }

    for ( i = 32; i < tmpMacToNtfs.length; i++)
    {
      tmpMacToNtfs[i] = (char)i;
    }

    tmpMacToNtfs[ 34  ] = (char)0xf020;
    tmpMacToNtfs[ 42  ] = (char)0xf021;
    tmpMacToNtfs[ 47  ] = (char)0xf022;
    tmpMacToNtfs[ 60  ] = (char)0xf023;
    tmpMacToNtfs[ 62  ] = (char)0xf024;
    tmpMacToNtfs[ 63  ] = (char)0xf025;
    tmpMacToNtfs[ 92  ] = (char)0xf026;
    tmpMacToNtfs[ 124 ] = (char)0xf027;
    tmpMacToNtfs[ 240 ] = (char)0xf02a;

    mac2ntfs = tmpMacToNtfs;
    ntfs2mac = tmpNtfsToMac;
  }
}
