package com.melrovia;

import com.torlaria.fs.HFSDInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Contains Mac specific partition and volume information.
 */
public class MasterDirectoryBlock implements Visitor
{
   public static final int HEADER_VERSION = 4;
   IsoImageWriter volume;
   FileSection allocation;
   ExtentsOverflowFile catalog;
   int fileCount = -1;
   int folderCount = -1;

   /**
    * Contains Mac specific partition and volume information.
    */
   public MasterDirectoryBlock(IsoImageWriter volume, HfsAllocator allocator)
   {
      this.volume = volume;
      // A fixed 12 KB section at the image start, holding everything visit writes.
      this.allocation = allocator.createSection(this, 12 * 1024L, true);
   }

   /**
    * Count and cache the number of files and folders in the ISO
    */
   private void countEntries()
   {
      // The counts are cached after the first call; three files are counted up front for the
      // volume's own entries before the root listing is added.
      if ((fileCount != -1) && (folderCount != -1))
         return;
      fileCount = 3;
      folderCount = 0;
      BaseEntry entries[] = ((DirectoryEntry) volume.getVolume(2)).owner.listEntries(EntityURI.rootUri(), ((DirectoryEntry) volume.getVolume(2)).platform);
      if (entries != null)
         for (int i = 0; i < entries.length; i++)
         {
            if (entries[i] instanceof FolderEntity)
               folderCount++;
            else if (entries[i] instanceof StreamEntity)
               fileCount++;
         }
   }

   public int getBlockCount()
   {
      return volume.allocator.getHfsBlockCount();
   }

   private long getTotalSectors()
   {
      // Sectors of 512 bytes covering the allocation blocks, the space before them and 1024 more
      // bytes; for example 100 blocks of 2048 bytes plus a 4096-byte offset gives (204800 + 4096 +
      // 1024) / 512 = 410.
      return (getBlockCount() * volume.allocator.hfsAllocationBytes + volume.allocator.getAllocationOffsetBytes() + 1024L) / 512L;
   }

   public long getSectionOffset()
   {
      return allocation.getOffset();
   }

   public String toString()
   {
      return "Mac HFS Master Directory Block";
   }

   /**
    * Writes the driver descriptor, the two partition map entries, a 1024 byte area holding the short volume name,
    * the master directory block and the allocation bitmap.
    */
   public void visit(BinaryOutputWriter out) throws IOException
   {
      writeSignature(out);
      writePartitionEntry(out, 2, 1, 2, ProductInfo.CURRENT.getName() + " " + ProductInfo.CURRENT.getVersion() + " Part. Map", "Apple_partition_map");
      // The HFS partition starts at sector 3, after the driver descriptor and two map entries, so
      // it spans all remaining sectors.
      writePartitionEntry(out, 2, 3, getTotalSectors() - 3, ProductInfo.CURRENT.getName() + " Hybrid Volume", "Apple_HFS");

      String name = volume.getCDInfo().getShortLabel();
      if (name == null)
      {
         /* if no name, write an empty 1024 byte area */
         out.fill(0, 1024);
         writeVolumeHeader(out);
         writeAllocationBitmap(out, 8 * 1024, getBlockCount());
         return;
      }

      if (name.length() <= 0)
      {
         /* if name is zero length, write an empty 1024 byte area */
         out.fill(0, 1024);
         writeVolumeHeader(out);
         writeAllocationBitmap(out, 8 * 1024, getBlockCount());
         return;
      }
      else
      {
         // The 1024-byte area holds the short label, up to 11 characters, after a fixed prefix at
         // offset 106; the padding keeps the area exactly 1024 bytes.
         out.fill(0, 106);
         out.writeUInt8(0);
         out.writeUInt8(106);
         out.writeUInt8(112);
         out.writeUInt8(104);
         if (name.length() > 11)
            name = name.substring(0, 11);
         out.writeUInt8(name.length());
         out.writeString(name, "ASCII");
         out.fill(0, 1024 - (111 + name.length()));
      }
      writeVolumeHeader(out);
      writeAllocationBitmap(out, 8 * 1024, getBlockCount());

   }

   public void writeAlternate(BinaryOutputWriter out) throws IOException
   {
      writeMasterDirectory(out, true);
   }

   public void writeSignature(BinaryOutputWriter out) throws IOException
   {
      out.writeUInt16(0x4552);
      /* ER = driver magic */
      out.writeUInt16(0x200);
      /* block size */
      out.writeUInt32(getTotalSectors());
      /* sector count */
      out.fill(0, 512 - 8);
      /* remainder */
   }

   public static void writeAllocationBitmap(BinaryOutputWriter out, int hfsAllocationBytes, int allocationBlocks) throws IOException
   {
      int sected = 0;
      int bit = 0;
      if (allocationBlocks > 0)
      {
         // Whole blocks fill entire 0xff bytes, capped at the bitmap size; for example 21 blocks
         // give 2 full bytes and 5 leftover bits.
         sected = Math.min(allocationBlocks / 8, hfsAllocationBytes);
         bit = allocationBlocks % 8;
      }
      out.fill(0xff, sected);
      if (sected < hfsAllocationBytes)
      {
         if (bit > 0)
         {
            /* set the top 'bit' bits of the last partial byte */
            int b = 0;
            // For 5 leftover bits this builds 0xf8.
            for (int i = bit; i-- > 0;)
            {
               b = (b >> 1) | 0x80;
            }
            out.writeUInt8(b);
         }
      }
      // The rest is zero-filled, so the bitmap is always exactly hfsAllocationBytes long unless it
      // was full.
      sected = hfsAllocationBytes - (sected + (bit == 0 ? 0 : 1));
      if (sected > 0)
         out.fill(0x0, sected);
   }

   public void writeVolumeHeader(BinaryOutputWriter out) throws IOException
   {
      writeMasterDirectory(out, false);
   }

   public void writeMasterDirectory(BinaryOutputWriter out, boolean alternate) throws IOException
   {
      countEntries();
      MacCharsetMap cat = (MacCharsetMap) volume.getVolume(2);

      int allocationBlocks = getBlockCount();
      // The primary and alternate blocks differ on purpose: the alternate halves free blocks,
      // clump size and extent sizes and uses 16 as the next node number.
      int blockSize = alternate ? 0x100 : 0x180;
      int files = fileCount;
      int freeBlocks = (int) (allocationBlocks * 0.8);
      int nextNodeNum = alternate ? 16 : ((DirectoryEntry) cat).extentSize + ((DirectoryEntry) cat).extentCount + 16;
      int clump = (((DirectoryEntry) cat).extentSize + ((DirectoryEntry) cat).extentCount) * 10;
      int folders = folderCount;
      int extents = ((DirectoryEntry) cat).extentSize;
      int cats = ((DirectoryEntry) cat).extentCount - 1;
      if (alternate)
      {
         freeBlocks = freeBlocks / 2;
         clump = clump / 2;
         extents = extents / 2;
         cats = cats / 2;
      }
      out.writeUInt16(0x4244); /* sig: BD */
      out.writeUInt32(IsoImageWriter.toHfsDate(volume.startTime));
      out.writeUInt32(IsoImageWriter.toHfsDate(volume.startTime) + 1L);
      out.writeUInt16(blockSize);
      out.writeUInt16(files);
      out.writeUInt16(0x3);
      out.writeUInt16(freeBlocks);
      out.writeUInt16(allocationBlocks);
      out.writeInt32(volume.allocator.hfsAllocationBytes);
      out.writeInt32(volume.allocator.hfsAllocationBytes * 4);
      out.writeUInt16(volume.allocator.hfsHeaderBlocks);
      out.writeInt32(nextNodeNum);
      out.writeUInt16(0x0);
      byte[] volumeLabel;
      try
      {
         volumeLabel = volume.cdInfo.getVolumeName().getBytes(cat.encodingName);
      }
      catch (UnsupportedEncodingException ex)
      {
         volumeLabel = volume.cdInfo.getVolumeName().getBytes();
      }
      // The HFS volume name field is one length byte followed by 27 bytes, so longer names are cut
      // at 27.
      int nameLength = Math.min(volumeLabel.length, 27);
      out.writeUInt8(nameLength); /* name length */
      out.write(volumeLabel, 0, nameLength); /* name */
      out.fill(0, 27 - nameLength); /* rest of the name */

      out.writeInt32(0x0);
      out.writeUInt16(0x0);
      out.writeInt32(clump);
      out.writeUInt32(HfsAllocator.roundUp(cat.catalog.info.getOffset(), volume.allocator.hfsAllocationBytes));
      out.writeUInt32(HfsAllocator.roundUp(cat.fileSet.section.getOffset(), volume.allocator.hfsAllocationBytes));

      out.writeUInt16(folders); /* folder count */

      out.writeInt32(extents);
      out.writeInt32(cats);

      HFSDInfo info = volume.cdInfo.getHfsInfo();
      out.writeUInt16(info.getRectTop());
      out.writeUInt16(info.getRectLeft());
      out.writeUInt16(info.getRectBottom());
      out.writeUInt16(info.getRectRight());

      out.writeUInt16(info.getFlags());
      out.writeUInt16(info.getLocationV());
      out.writeUInt16(info.getLocationH());
      out.writeUInt16(info.getView());

      out.writeUInt16(info.getScrollV());
      out.writeUInt16(info.getScrollH());
      out.writeInt32(info.getOpenChain());

      out.writeUInt8(info.getScript());
      out.writeUInt8(info.getExtendedFlags());

      out.writeUInt16(0x0);
      out.writeInt32(0x0);
      out.writeUInt16(0x0);
      out.writeUInt16(0x0);
      out.writeUInt16(0x0);

      out.writeUInt32(HfsAllocator.roundUp(cat.catalog.info.getOffset(), volume.allocator.hfsAllocationBytes));
      // Each extent record gives the start block index and a length in blocks, rounded up from the
      // byte offset.
      out.writeUInt16(volume.allocator.blockIndex(cat.catalog.info.getAllocation()));
      out.writeUInt16((int) Math.ceil((double) cat.catalog.info.getOffset() / volume.allocator.hfsAllocationBytes));

      out.fill(0, 8);
      out.writeUInt32(HfsAllocator.roundUp(cat.fileSet.section.getOffset(), volume.allocator.hfsAllocationBytes));
      out.writeUInt16(volume.allocator.blockIndex(cat.fileSet.section.getAllocation()));
      out.writeUInt16((int) Math.ceil((double) cat.fileSet.section.getOffset() / volume.allocator.hfsAllocationBytes));
      out.fill(0, 8);

      out.fill(0x0, 350);
      /* rest of sector */
   }

   public void writePartitionEntry(BinaryOutputWriter out, long pmEntries, long defaultStart, long hfsSectors, String name, String type) throws IOException
   {
      out.writeUInt16(0x504D); /* PM */
      out.writeUInt16(0x0);
      out.writeUInt32(pmEntries);
      out.writeUInt32(defaultStart);
      out.writeUInt32(hfsSectors);
      if (name.length() > 32)
         name = name.substring(0, 32);
      if (type.length() > 32)
         type = type.substring(0, 32);
      out.writeAscii(name);
      out.fill(0, 32 - name.length());
      out.writeAscii(type);
      out.fill(0, 32 - type.length());
      out.writeInt32(0x0); /* logical start */
      out.writeUInt32(hfsSectors);
      out.writeInt32(19); /* status flags */
      // Pads the entry to 512 bytes; the subtraction adds up the header and name fields written
      // above.
      out.fill(0, 512 - (2 + 2 + 4 + 4 + 4 + 64 + 8 + 4));
   }
}
