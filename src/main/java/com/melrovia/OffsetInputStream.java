/*
 * Presents a window of a wrapped stream. The first read skips skipOffset bytes, and later reads
 * stop after remaining bytes, returning -1 once it reaches 0.
 */
package com.melrovia;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Used internally to change the start of an InputStream
 */
public class OffsetInputStream extends FilterInputStream
{
   boolean skipped = false;
   long skipOffset;
   long remaining;

   /**
    * Used to change the start of an InputStream.
    */
   public OffsetInputStream(InputStream is, long offset, long length)
   {
      super(is);
      skipOffset = offset;
      remaining = length;
   }

   public int read() throws IOException
   {
      if (remaining == 0)
         return -1;
      if (!skipped)
      {
         super.skip(skipOffset);
         skipped = true;
      }
      remaining--;
      return super.read();
   }

   public int read(byte[] b, int off, int len) throws IOException
   {
      if (remaining == 0)
         return -1;
      if (!skipped)
      {
         super.skip(skipOffset);
         skipped = true;
      }
      // Requests are clamped to remaining, so with 10 bytes left a 4096-byte read asks for at most
      // 10; only positive counts reduce remaining.
      if (len > remaining)
      {
         len = (int) remaining;
      }
      int count = super.read(b, off, len);
      if (count > 0)
         remaining -= count;
      return count;
   }
}
