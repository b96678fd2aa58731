/*
 * Entry at the URI from EntityURI.getRoot2 whose timestamp is always zero.
 */
package com.melrovia;

public class EmptyEntry extends BaseEntry
                        implements EntityMarker
{
  public EmptyEntry(){ super( EntityURI.getRoot2() ); }
  public long getTimestamp(){ return 0L; }
}
