/*
 * Wraps a StreamEntity as an HfsEntity, passing stream, length, times, attributes and hidden state
 * straight to the source and adding type and creator codes to the inherited info. getFileInfo
 * returns one shared EmptyResourceFork for every instance, not that inherited info.
 */
package com.melrovia;

import java.io.IOException;
import java.io.InputStream;

public class NamedEntry extends HfsEntity
{
   private static final ResourceFork DEFAULT_INFO = new EmptyResourceFork();
   private StreamEntity source;

   /**
    * Wraps a StreamEntity with the given type and creator codes.
    */
   public NamedEntry(StreamEntity impl, String tcode, String ccode)
   {
      this.source = impl;
      info.setType(tcode);
      info.setCreator(ccode);
      if (impl.isHidden())
      {
         // Hidden sources also get Finder flag 0x4000 ORed into the existing flags.
         info.setFlags(info.getFlags() | 0x4000);
      }
   }

   /**
    * Matches another NamedEntry or a bare StreamEntity by the wrapped source; hashCode uses the
    * source's hash so that such matches hash alike.
    */
   public boolean equals(Object obj)
   {
      if (obj instanceof NamedEntry)
      {
         NamedEntry other = (NamedEntry) obj;
         return source.equals(other.source);
      }
      else if (obj instanceof StreamEntity)
      {
         return source.equals(obj);
      }
      return false;
   }

   public long getAccessTime()
   {
      return source.getAccessDate();
   }

   public long getCreationTime()
   {
      return source.getCreationDate();
   }

   public InputStream openStream() throws IOException
   {
      return source.openStream();
   }

   public long getTimestamp()
   {
      return source.getTimestamp();
   }

   public Attributes getFactory()
   {
      return source.getAttributes();
   }

   public ResourceFork getFileInfo()
   {
      return DEFAULT_INFO;
   }

   public long getLength()
   {
      return source.getDataLength();
   }

   public int hashCode()
   {
      return source.hashCode();
   }

   public boolean isHidden()
   {
      return source.isHidden();
   }
}
