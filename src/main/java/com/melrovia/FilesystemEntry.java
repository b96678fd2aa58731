/*
 * Entry backed by a file in the factory's filesystem that records the file's resolved link target,
 * its lastModified2 value and, on POSIX filesystems, its attributes when constructed. Identity
 * rests on the filesystem plus the resolved URI, so equals and hashCode agree. Readability and
 * hiddenness are queried live against the original URI, and remote failures turn into default
 * answers instead of exceptions.
 */
package com.melrovia;

import com.torlaria.fs.Filesystem;
import com.torlaria.fs.PosixFilesystem;
import com.torlaria.fs.URI;

import java.rmi.RemoteException;

public class FilesystemEntry extends BaseEntry
{
  private final FilesystemEntityFactory factory;
  URI originalUri, resolvedUri; 
  long size;
  private int hash; 

  public FilesystemEntry( FilesystemEntityFactory entityFactory, URI entryUri, URI fileUri)
  { super( entryUri ); factory = entityFactory; originalUri = fileUri;
    // Only POSIX filesystems supply stat attributes; other filesystems keep the default attributes
    // set by FsEntry.
    if ( entityFactory.fs instanceof PosixFilesystem ){
      attributes = FilesystemEntityFactory.statEntry( (PosixFilesystem)entityFactory.fs, fileUri ); }
      try { resolvedUri = entityFactory.fs.resolveLink( fileUri );
    }catch ( RemoteException e ){ resolvedUri = fileUri; }
    // The lastModified2 result is stored in size and served by getTimestamp and both date getters;
    // on a remote failure the current time is used instead.
    try { size = entityFactory.fs.lastModified2( fileUri );} catch ( RemoteException e ){ size = System.currentTimeMillis(); }
    hash = entityFactory.fs.hashCode() ^ resolvedUri.hashCode();
  }

  /**
   * Two entries with different original URIs that resolve to the same target on equal filesystems
   * compare equal.
   */
  public boolean equals(Object other )
  { if ( !( other instanceof FilesystemEntry ) ) return false;
    FilesystemEntry fe = (FilesystemEntry ) other;
    if ( !getFilesystem().equals( fe.getFilesystem())) return false;
    if ( !resolvedUri.equals( fe.resolvedUri)) return false;
    return true;
  }

  public boolean isReadable()
  { try { return factory.fs.exists( originalUri );
    }catch ( RemoteException e ){ return false; } }
  
  public long getAccessDate(){ return getTimestamp(); }
  
  public long getCreationDate(){ return getTimestamp(); }
    
  private Filesystem getFilesystem(){ return factory.fs; }
  
  public long getTimestamp()
  {
    return size;  
  }
  
  public int hashCode(){ return hash;}

  /**
   * Bit 4 of the value getAttributes returns marks a hidden entry; a remote failure reads as not
   * hidden.
   */
  public boolean isHidden()
  { try { return (factory.fs.getAttributes(originalUri ) & 4L) != 0L ;
    }catch ( RemoteException e ){ return false; }
  }
}
