/*
 * File entry whose label is the dependent URI form of its link target, resolved again from the
 * original URI on each getLabel call.
 */
package com.melrovia;

import com.torlaria.fs.URI;

public class FilesystemLinkEntry extends FilesystemEntry
                                 implements Labeled
{
  private final FilesystemEntityFactory factory;

  public FilesystemLinkEntry( FilesystemEntityFactory entityFactory, URI entryUri, URI fileUri )
  { 
    super( entityFactory, entryUri, fileUri ); factory = entityFactory;
  }

  public String getLabel() { 
    try{ URI uri = factory.fs.resolveLink( originalUri );
         // A null resolution or any exception gives a null label.
         return( uri == null ? null : uri.getDepURI() );} catch ( Exception e ) { return null; } }
}
