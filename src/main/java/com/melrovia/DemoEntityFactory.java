package com.melrovia;

import com.torlaria.fs.URI;

/**
 * Shows the entries of another factory plus one file at the root that holds a given text, such
 * as the notice a licence type adds to every image. A root file of the same name in the source is
 * replaced by it.
 */
public class DemoEntityFactory extends FilterEntityFactory
{
  static final long serialVersionUID = -2674098374453285011L;

  /**
   * The content of the added file, read by DemoByteSource.
   */
  byte[] data;

  private URI uri;

  public DemoEntityFactory( String text, String fileName, EntityFactory source )
  {
    super( source );
    // The platform's default charset encodes the text, so the bytes may differ between machines.
    data = text.getBytes();
    uri = EntityURI.getRoot2().resolve( fileName );
  }

  public StreamEntity filterDirectory( URI u, PlatformContext info )
  {
    // The added file replaces any source entry with the same URI.
    if ( u.equals( uri ) ) return new StreamEntity( uri, new DemoByteSource( this ) );
    return source.getDirectory( u, info );
  }

  /**
   * Adds the file's name to the root's file names.
   */
  public String[] filterDirectoryList( URI u, PlatformContext info )
  {
    String[] names = source.listDirectories( u, info );
    if ( !u.isRoot() ) return names;
    // A root the source cannot list still shows the added file.
    if ( names == null ) return new String[] { uri.getName() };
    for ( int i = 0; i < names.length; i++ )
      if ( names[i].equals( uri.getName() ) ) return names;
    String[] all = new String[ names.length + 1 ];
    System.arraycopy( names, 0, all, 0, names.length );
    all[ names.length ] = uri.getName();
    return all;
  }
}
