/*
 * Describes an entry with no data stream, zero length and the volume start time as its timestamp,
 * typed FNDR with creator ERIK. getFileInfo returns this class's own DesktopResourceFork field
 * rather than the inherited info that the constructor fills.
 */
package com.melrovia;

import java.io.InputStream;

class FinderInfoEntry extends HfsEntity
{
   private final HfsCatalog volume;
   ResourceFork info;

   /**
    * A data-less HfsEntry that carries only Finder information.
    */
   public FinderInfoEntry(HfsCatalog volume)
   {
      this.volume = volume;
      this.info = new DesktopResourceFork();
      super.info.setType("FNDR");
      super.info.setCreator("ERIK");
      super.info.setFlags(0x4100);
   }

   /**
    * Return null for the FinderInfo HfsEntry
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
}
