package com.melrovia;

import com.torlaria.fs.URI;

public class TimestampedEntry extends BaseEntry
{


  /**
   * Set once when the object is built; access date, creation date and timestamp all return it.
   */
  long createdAt = System.currentTimeMillis();
  public TimestampedEntry( URI entryUri ){ super( entryUri ); }
  public long getAccessDate(){ return createdAt; }
  public long getCreationDate(){ return createdAt; }
  public long getTimestamp(){ return createdAt; }
}
