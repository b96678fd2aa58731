package com.melrovia;

import java.io.IOException;
import java.io.InputStream;

class CatalogBTreeEntry extends HfsEntity
{
   private final HfsCatalog volume;
   ResourceFork info;

   /**
    * Describes a file entry with type DTFL and creator DMGR.
    */
   public CatalogBTreeEntry(HfsCatalog volume)
   {
      this.volume = volume;
      this.info = new DesktopDfResource();
      super.info.setType("DTFL");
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
      return 0;
   }

   public void visit(BinaryOutputWriter out) throws IOException
   {
   }
}
