/*
 * Base of the entry types, holding three URIs that all start as the constructor's URI: the
 * original one, the display one that supplies name and file name, and the canonical one that sets
 * equality, hash, getUri and toString. The setters let these drift apart. Subclasses supply
 * getTimestamp and may override the dates, readability and hiddenness.
 */
package com.melrovia;

import com.torlaria.fs.URI;

import java.io.File;

public abstract class FsEntry
{
  /**
   * Separator inside canonical URI paths; toString maps it to the platform separator.
   */
  public static final char SEPARATOR_CHAR = '\uE001';
  public final static String SEPARATOR = "\uE001";

  /**
   * One instance is shared by every entry that keeps the default attributes.
   */
  private final static Attributes DEFAULT_ATTRIBUTES = new Attributes();

  URI uri = null;
  URI displayUri = null;
  URI canonicalUri = null;
  String path;

  String name;

  Attributes attributes;

  public FsEntry( URI entryUri )
  { uri = entryUri; displayUri = uri; canonicalUri = entryUri;
    name = entryUri.getName(); path = name; attributes = DEFAULT_ATTRIBUTES; }

  /**
   * Equality and hashCode both depend on canonicalUri alone.
   */
  public boolean equals(Object other ){ if ( other == this ) return true; if ( other instanceof FsEntry ){ return this.canonicalUri.equals( ((FsEntry )other).canonicalUri ); } return false;}

  public boolean isReadable(){ return true; }

  /**
   * Access date and creation date both return getTimestamp unless a subclass overrides them.
   */
  public long getAccessDate(){ return getTimestamp(); }

  public long getCreationDate(){ return getTimestamp(); }

  public abstract long getTimestamp();

  public String getName(){ if ( displayUri.isRoot() ) return ""; else return name; }

  public String getPath(){ return path; }

  public URI getUri(){ return canonicalUri; }

  public String getFileName(){ return displayUri.getPath(); }

  public Attributes getAttributes(){ return attributes; }

  public URI getOriginalUri(){ return uri; }

  public URI getDisplayUri(){ return displayUri; }

  public int hashCode(){ return canonicalUri.hashCode(); }

  public boolean isHidden(){ return false; }

  /**
   * Renames a clone instead of displayUri itself, because that object starts out shared with uri
   * and canonicalUri.
   */
  public void setName(String newName) { displayUri = (URI)displayUri.clone(); displayUri.setName( newName ); name = newName;}

  /**
   * Moves identity, path, display URI and name together; the original URI is left unchanged.
   */
  public void setUri(URI newUri){ canonicalUri = newUri; path = newUri.getName(); setDisplayUri(newUri);}
  public void setOriginalUri(URI newUri){ uri = newUri; }
  public void setDisplayUri(URI newUri){ displayUri =newUri; name = newUri.getName(); }
  public String toString(){
     return canonicalUri.getPath().replace( SEPARATOR_CHAR, File.separatorChar );
    }

  public static boolean debug;
}
