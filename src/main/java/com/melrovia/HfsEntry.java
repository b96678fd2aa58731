/*
 * Entry carrying HFS Finder info: an HFSDInfo record that the getters read through, plus a
 * timestamp fixed when the entry is built. It can wrap an existing entry by copying that entry's
 * URI, name, path and attribute fields, so the wrapper compares equal to it by canonical URI.
 */
package com.melrovia;

import com.torlaria.fs.HFSDInfo;
import com.torlaria.fs.URI;

public class HfsEntry extends BaseEntry
{

  /**
   * Starts as a fresh record; subclasses fill it from raw bytes through readFrom.
   */
  HFSDInfo finderInfo = new HFSDInfo();
  long     size;
  
  /**
   * Copies every naming and identity field of request and keeps request's getTimestamp value as
   * this entry's fixed timestamp.
   */
  public HfsEntry( BaseEntry request )
  { 
    // super needs a URI, and the fields it derives are overwritten just after.
    super( request.uri );
    this.size = request.getTimestamp();
    this.uri = request.uri;
    this.displayUri = request.displayUri;
    this.canonicalUri = request.canonicalUri;
    this.path = request.path;
    this.name = request.name;
    this.attributes = request.attributes;
  }
  
  /**
   * Leaves size at zero, so getTimestamp returns 0 for entries built this way.
   */
  public HfsEntry( URI entryUri )
  { super( entryUri );
  }

  public void setType( int type ){ finderInfo.clearFlags( type ); }

  public void setFlags( byte flags ){ finderInfo.clearXflags( flags );}
  
  public int getType(){ return finderInfo.getComment(); }
  
  public HFSDInfo getFinderInfo(){ return finderInfo;}
  
  public int getFlagsInt(){ return finderInfo.getFlags(); }

  public short getLocHorizontal(){ return finderInfo.getLocHorizontal(); }
  
  public short getLocVertical(){ return finderInfo.getLocVertical(); }
  
  public long getTimestamp(){ return size; }
  
  public int getOpenChain(){ return finderInfo.getOpenChain(); }
  
  public int getPutAway(){ return finderInfo.getPutAway(); }

  public short getRBottom(){ return finderInfo.getRBottom(); }

  public short getRLeft(){ return finderInfo.getRLeft(); }
  
  public short getRRight(){ return finderInfo.getRRight(); }
  
  public short getRTop(){ return finderInfo.getRTop(); }
  
  public byte getScript(){ return finderInfo.getScript(); }
  
  public short getPScrollHorizontal(){ return finderInfo.getPScrollHorizontal(); }
  
  public short getPScrollVertical(){ return finderInfo.getPScrollVertical(); }
  
  public int getView(){ return finderInfo.getView();}
  
  public byte getXflags(){ return finderInfo.getXflags(); }

  /**
   * Hidden when bit 14 of the Finder info flags is set, e.g. flags 0x4000.
   */
  public boolean isHidden()
  { if ( finderInfo != null )
    { return ( finderInfo.getFlags() & 1 << 14 ) != 0 ;
    }
     return false;
  }

  public void setCreator( int creator ){ finderInfo.addFlags( creator );}

  public void setCreatorByte( byte creator ){ finderInfo.addXflags( creator );}
 

}
