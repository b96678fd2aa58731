/*
 * Describes a data-less entry whose visit writes a fixed B*-tree header layout sized from the
 * allocation block size, while getLength always reports 49152 bytes. getFileInfo returns the
 * DesktopDbResource held in this class's own info field, not the inherited info that the
 * constructor stamps with type, creator and flags.
 */
package com.melrovia;

import java.io.IOException;
import java.io.InputStream;

class ExtentsBTreeEntry extends HfsEntity
{
   private final HfsCatalog volume;
   ResourceFork info;

   /**
    * Describes a B*-tree file entry with type BTFL and creator DMGR.
    */
   public ExtentsBTreeEntry(HfsCatalog volume)
   {
      this.volume = volume;
      this.info = new DesktopDbResource();
      super.info.setType("BTFL");
      super.info.setCreator("DMGR");
      super.info.setFlags(0x4100);
   }

   /**
    * Returns null; this entry has no data stream.
    */
   public InputStream openStream()
   {
      return null;
   }

   public long getTimestamp()
   {
      return volume.image.startTime;
   }

   public ResourceFork getFileInfo()
   {
      return info;
   }

   public long getLength()
   {
      return 49152L;
   }

   public void visit(BinaryOutputWriter out) throws IOException
   {
      out.writeRepeatedBytes(0x0, 8);
      out.writeShortBE(0x100);
      out.writeShortBE(0x3);
      out.writeRepeatedBytes(0x0, 20);
      out.writeShortBE(0x200);
      out.writeShortBE(37);
      /* number of 512-byte nodes in four allocation blocks */
      int nodeCount = volume.image.allocator.hfsAllocationBytes * 4 / 512;
      // Writes the node count, then that count minus one; with 8192-byte allocation blocks these
      // are 64 and 63.
      out.writeIntBE(nodeCount);
      out.writeIntBE(nodeCount - 1);
      out.writeRepeatedBytes(0x0, 4);
      // Total node bytes, 32768 in the 8192-byte example, written as a 16-bit value.
      out.writeShortBE(nodeCount * 512);
      out.writeShortBE(0xff);
      out.writeRepeatedBytes(0x0, 68);
      out.writeShortBE(522);
      out.writeShortBE(0x100);
      out.writeRepeatedBytes(0x0, 124);
      out.writeShortBE(0x8000);
      out.writeRepeatedBytes(0x0, 254);
      out.writeIntBE(0x01f800f8);
      out.writeIntBE(0x0078000e);
   }
}
