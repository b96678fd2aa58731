package com.torlaria.indexer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;

import com.torlaria.util.Cache;
import com.torlaria.util.CacheFiles;

/**
 * The WordIndex object builds two temporary files created by CacheFiles: a data file holding the
 * serialized tables and a chain file of fixed size blocks that link each word to its entries in the
 * data file.
 *
 * <p />Call discard to remove the files.
 */
public class WordIndex {

  private File indexFile, chainFile;

  private RandomAccessFile dataFile, chainAccessFile;

  private long nextOffset = 0;

  /**
   * Each chain block is 128 bytes: an 8-byte link to the next block, then up to fifteen 8-byte
   * data offsets.
   */
  private static final int BLOCK_SIZE = 128;

  /**
   * Maps each word to its ChainRecord, the chain's first and last blocks and bytes used in the
   * last.
   */
  private Cache offsets = new ObjectCache(2000);

  private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

  private DataOutputStream bufferOut = new DataOutputStream(buffer);

  private byte[] readBuffer = new byte[2048];

  public WordIndex() throws IOException {
    indexFile = CacheFiles.createTempFile("idx_data");
    dataFile = new RandomAccessFile(indexFile, "rw");

    chainFile = CacheFiles.createTempFile("idx_chain");
    chainAccessFile = new RandomAccessFile(chainFile, "rw");
  }

  /**
   * Discard all the data in the index.
   */
  public void discard() {
    offsets.deleteFile();
    try {
      dataFile.close();
      indexFile.delete();
    } catch (IOException e) {
    }
    try {
      chainAccessFile.close();
      chainFile.delete();
    } catch (IOException e) {
    }
    nextOffset = 0;
  }

  /**
   * Writes the file to disk and disposes of the in memory version.
   *
   * @throws IOException
   */
  public void writeIndex(TableStore table) throws IOException {
    for (Enumeration i = table.getNames(); i.hasMoreElements();) {
      String key = (String) i.nextElement();
      writeEntry(key, (VectorTable) table.get(key));
    }
    table.clear();
    // The tables just cleared are written out, so memory is reclaimed before the next batch.
    System.gc();
  }

  /**
   * Writes a single file table to disk using the key as the key.
   *
   * @param key The key.
   * @param table The file table.
   * @exception IOException Thrown on an I/O Exception.
   */
  private void writeEntry(String key, VectorTable table) throws IOException {
    if (table == null) {
      return;
    }

    // The writing position
    dataFile.seek(dataFile.length());
    long offset = dataFile.getFilePointer();

    ChainRecord record = (ChainRecord) offsets.get(key);
    // A new block is needed for a new word, or when the last block is full at 128 bytes.
    if (record == null || record.length >= BLOCK_SIZE) {
      if (record != null) {

        // need a new block
        long newBlockId = nextOffset;
        nextOffset += BLOCK_SIZE;

        // need to write the chain
        chainAccessFile.seek(record.lastBlock);
        chainAccessFile.writeLong(newBlockId);
        record.lastBlock = newBlockId;

        // mark this one
        chainAccessFile.seek(record.lastBlock);
        // -1 in the leading long marks the end of the chain.
        chainAccessFile.writeLong(-1);

        // start it fresh
        record.length = 8;
      } else {
        // start fresh

        record = new ChainRecord();
        record.firstBlock = nextOffset;
        nextOffset += BLOCK_SIZE;

        record.lastBlock = record.firstBlock;
        // Offsets start after the 8-byte link, so record.length counts the link too.
        record.length = 8; // Space for the next in the chain
        chainAccessFile.seek(record.lastBlock);
        chainAccessFile.writeLong(-1); // to terminate the link.

        offsets.put(key, record);
      }
    }

    // record the data position in the last chain block
    chainAccessFile.seek(record.lastBlock + record.length);
    chainAccessFile.writeLong(offset);
    record.length += 8;

    buffer.reset();
    table.writeData(bufferOut);
    bufferOut.flush();
    byte[] bytes = buffer.toByteArray();

    // Each entry is stored as an int byte count followed by the serialized table.
    dataFile.writeInt(bytes.length);
    dataFile.write(bytes);
  }

  protected void finalize() throws Throwable {
    super.finalize();
    try {
      dataFile.close();
      indexFile.delete();
      chainAccessFile.close();
      chainFile.delete();
    } catch (Exception e) {
      System.err.println("Error removing index build files " + indexFile + " and " + chainFile);
    }
  }

  /**
   * Finds the key in the data file and return the file table for that item.
   *
   * @param key The key to search for.
   * @return A table of the data found.
   * @exception IOException Thrown if an I/O Error occurs.
   */
  public VectorTable lookup(String key) throws IOException {
    ChainRecord record = (ChainRecord) offsets.get(key);
    if (record == null) {
      return null;
    }

    VectorTable result = null;
    long blockOffset = record.firstBlock;

    ByteArrayInputStream byteInput = new ByteArrayInputStream(readBuffer);
    DataInputStream dataInput = new DataInputStream(byteInput);

    while (true) {
      chainAccessFile.seek(blockOffset);
      // The leading long is the next block, or -1 for the last one; the file pointer is left at
      // the first offset.
      blockOffset = chainAccessFile.readLong();

      int read = 8;

      while (true) {
        // Reads offsets in sequence; the data seek does not move the chain file pointer.
        dataFile.seek(chainAccessFile.readLong());
        read += 8;
        int itemBytes = dataFile.readInt();
        // The buffer only grows; a larger entry replaces it and the streams wrapping it.
        if (readBuffer.length < itemBytes) {
          readBuffer = new byte[itemBytes];
          byteInput = new ByteArrayInputStream(readBuffer);
          dataInput = new DataInputStream(byteInput);
        }

        dataFile.read(readBuffer);
        // Rewinds to the buffer start so each entry is read from position zero.
        byteInput.reset();
        VectorTable aBlock = new VectorTable();
        aBlock.readData(dataInput);

        if (result == null) {
          result = aBlock;
        } else {
          // All entries for the word, across every block, are merged into one table.
          result = (VectorTable) result.union(aBlock);
        }
        // a full block is read to its end, the last block up to the record length
        if (read < BLOCK_SIZE && (blockOffset != -1 || read < record.length)) {
          continue;
        }
        break;
      }
      if (blockOffset == -1) {
        break;
      }
    }

    return result;
  }

  /**
   * Retrieves the words in the hashtable.
   *
   * @return The words or keys in the data file.
   */
  public Enumeration getWords() {
    // Only words written since construction are listed; discard does not clear this cache.
    return offsets.keys();
  }

}
