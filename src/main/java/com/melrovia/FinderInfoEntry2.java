package com.melrovia;

import java.io.IOException;
import java.io.InputStream;

public class FinderInfoEntry2 extends HfsEntry
{
  /**
   * With a null stream the Finder info keeps its defaults.
   */
  public FinderInfoEntry2( BaseEntry entry, StreamEntity pr )
  { super( entry );
    if ( pr == null ) return;
    InputStream ins = null;
    try
    {     
      byte[] buff = new byte[ 32 ];    ins = pr.openStream();
      // Reads up to 32 bytes, however the stream splits them; past its end the rest stay zero.
      ins.readNBytes( buff, 0, 32 );                ins.close();          finderInfo.readFrom( buff );
    }catch ( IOException ex )
     { System.err.println( new StringBuffer( "Error reading Finder info for "
                         ).append( entry ).toString() );
                                                  // On a read error only a message is printed and the
                                                  // copied entry is kept.
                                                  if ( EntityFactory.flag ){}}
  }
}
