package com.torlaria.indexer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.torlaria.util.Cache;

/* Cache of ChainRecords.
 */
final class ObjectCache extends Cache
{
  /**
   * cacheSize is handed to the Cache constructor unchanged.
   */
  public ObjectCache( int cacheSize )
  {
    super( cacheSize );
  }

  // Byte buffer for data serializing.
  private ByteArrayOutputStream buffer = new ByteArrayOutputStream( 20 );

  // Data output stream for serializing.
  private DataOutputStream bufferOut = new DataOutputStream( buffer );

  // Byte buffer for data deserializing.
  private byte[] scratch = new byte[20];

  // Byte stream for data deserializing.
  private ByteArrayInputStream scratchIn = new ByteArrayInputStream( scratch );

  // Data input stream for deserializing.
  private DataInputStream scratchReader = new DataInputStream( scratchIn );

  /* Write the object to a byte array.
   */
  protected byte[] serialize( Object o )
  {
    /* Cast to a ChainRecord.
     */
    ChainRecord doc = (ChainRecord) o;

    /* Reset the buffer and write the object.
     */
    buffer.reset();
    // An IOException is swallowed, so the bytes written so far are returned.
    try
    {
      doc.writeFields( bufferOut );
      bufferOut.flush();
    }
    catch( IOException I )
    {}

    /* Return the buffer.
     */
    return buffer.toByteArray();
  }

  /* Read the object from the byte array.
   */
  protected Object deserialize( byte[] in )
  {
    /* Read the object.
     */
    ChainRecord doc = new ChainRecord();
    // Exactly 20 bytes are copied, so any input shorter than the scratch buffer throws
    // ArrayIndexOutOfBoundsException.
    System.arraycopy( in, 0, scratch, 0, scratch.length );

    // Reset the buffers.
    scratchIn.reset();

    // Read data.
    try
    {
      doc.readFields( scratchReader );
    }
    catch( IOException IOE )
    {}

    // Return it.
    return doc;
  }
}
