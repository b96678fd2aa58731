/*
 * Entry whose timestamp and both dates are the time the object was built, fixed from then on.
 */
package com.melrovia;

import com.torlaria.fs.URI;

final class SnapshotEntry extends BaseEntry
{
  final long createdAt = System.currentTimeMillis();
  
  SnapshotEntry( URI entryUri ){ super( entryUri ); }     
  public long getAccessDate(){ return getTimestamp(); }
  public long getCreationDate(){ return getTimestamp(); }    
  public long getTimestamp(){ return createdAt;}
}
