/*
 * Holds one word's place in the chain file built by WordIndex: the offsets of its first and last
 * blocks and the bytes used in the last block, written as two longs then an int, 20 bytes, in the
 * same order by both writers and both readers.
 */
package com.torlaria.indexer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class ChainRecord implements Externalizable {

  public long firstBlock;

  public long lastBlock;

  /**
   * Includes the 8-byte link at the start of the block, so a fresh block begins at 8.
   */
  public int length;

  public void readFields(DataInput stream) throws IOException {
    firstBlock = stream.readLong();
    lastBlock = stream.readLong();
    length = stream.readInt();
  }

  public void readExternal(ObjectInput stream) throws IOException, ClassNotFoundException {
    firstBlock = stream.readLong();
    lastBlock = stream.readLong();
    length = stream.readInt();
  }

  public void writeFields(DataOutput stream) throws IOException {
    stream.writeLong(firstBlock);
    stream.writeLong(lastBlock);
    stream.writeInt(length);

  }

  /**
   * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
   */
  public void writeExternal(ObjectOutput stream) throws IOException {
    stream.writeLong(firstBlock);
    stream.writeLong(lastBlock);
    stream.writeInt(length);
  }

}
