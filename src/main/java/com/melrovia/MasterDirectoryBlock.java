/*
 * Builds the Apple partition side of a hybrid image inside a fixed 12 KB section requested from
 * HfsAllocator. visit writes, in order, the driver descriptor, a two-entry partition map, a
 * 1024-byte area that may hold a short autorun name, the master directory and an 8192-byte
 * allocation bitmap. writeAlternate reuses writeMasterDirectory with smaller values. Sizes come
 * from the allocator, catalog positions from volume 2 of the IsoImageWriter, and entry counts from
 * countEntries, which caches its result.
 */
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
   /**
    * A value of -1 marks a count not yet taken; countEntries fills both on first use.
    */
   int fileCount = -1;
   int folderCount = -1;

   /**
    * Contains Mac specific partition and volume information.
    */
   public MasterDirectoryBlock(IsoImageWriter volume, HfsAllocator allocator)
   {
      this.volume = volume;
      this.allocation = allocator.createSection(this, 12 * 1024L, true);
   }

   /**
    * Count and cache the number of files and folders in the ISO
    */
   private void countEntries()
   {
      if ((fileCount != -1) && (folderCount != -1))
         return;
      // Counts start at three files and no folders. Each root entry of volume 2 adds a folder if
      // it is a BaseEntry or a file if it is a StreamEntity; other entries are ignored.
      fileCount = 3;
      folderCount = 0;
      FsEntry entries[] = ((DirectoryEntry) volume.getVolume(2)).owner.listEntries(EntityURI.getRoot2(), ((DirectoryEntry) volume.getVolume(2)).platform);
      if (entries != null)
         for (int i = 0; i < entries.length; i++)
         {
            if (entries[i] instanceof BaseEntry)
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
      // Gives total 512-byte sectors for the allocation blocks, the allocation offset and 1024
      // bytes more; 100 blocks of 8192 bytes with a 16384-byte offset give (819200 + 16384 + 1024)
      // / 512 = 1634.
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
      // The map entry starts at sector 1 with 2 sectors; the HFS entry starts at sector 3 and runs
      // to the end, 1631 sectors in the 1634-sector example.
      writePartitionEntry(out, 2, 1, 2, ProductInfo.instance.getName() + " " + ProductInfo.instance.getVersion() + " Part. Map", "Apple_partition_map");
      writePartitionEntry(out, 2, 3, getTotalSectors() - 3, ProductInfo.instance.getName() + " Hybrid Volume", "Apple_HFS");

      String name = volume.getCDInfo().getHfsAutorun();
      if (name == null)
      {
         /* if no name, write an empty 1024 byte area */
         out.writeRepeatedBytes(0, 1024);
         writeVolumeHeader(out);
         writeAllocationBitmap(out, 8 * 1024, getBlockCount());
         return;
      }

      if (name.length() <= 0)
      {
         /* if name is zero length, write an empty 1024 byte area */
         out.writeRepeatedBytes(0, 1024);
         writeVolumeHeader(out);
         writeAllocationBitmap(out, 8 * 1024, getBlockCount());
         return;
      }
      else
      {
         // The name area is 106 zeros, four fixed bytes, a length byte and at most 11 ASCII
         // characters, padded with zeros to 1024 bytes, so an 11-character name gets 902 pad
         // bytes.
         out.writeRepeatedBytes(0, 106);
         out.writeByte(0);
         out.writeByte(106);
         out.writeByte(112);
         out.writeByte(104);
         if (name.length() > 11)
            name = name.substring(0, 11);
         out.writeByte(name.length());
         out.writeString(name, "ASCII");
         out.writeRepeatedBytes(0, 1024 - (111 + name.length()));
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
      out.writeShortBE(0x4552);
      /* ER = driver magic */
      out.writeShortBE(0x200);
      /* block size */
      out.writeLongBE(getTotalSectors());
      /* sector count */
      out.writeRepeatedBytes(0, 512 - 8);
      /* remainder */
   }

   /**
    * Marks the first allocationBlocks bits, high bit first, in a bitmap exactly hfsAllocationBytes
    * long. For 20 blocks in an 8192-byte map it writes 2 bytes of 0xff, the partial byte 0xf0 and
    * then 8189 zeros. Zero or negative counts give an all-zero map.
    */
   public static void writeAllocationBitmap(BinaryOutputWriter out, int hfsAllocationBytes, int allocationBlocks) throws IOException
   {
      int sected = 0;
      int bit = 0;
      if (allocationBlocks > 0)
      {
         sected = Math.min(allocationBlocks / 8, hfsAllocationBytes);
         bit = allocationBlocks % 8;
      }
      out.writeRepeatedBytes(0xff, sected);
      if (sected < hfsAllocationBytes)
      {
         if (bit > 0)
         {
            /* set the top 'bit' bits of the last partial byte */
            int b = 0;
            // Each pass shifts in one more high bit, giving 0x80, 0xc0, 0xe0 and 0xf0 for four
            // bits.
            for (int i = bit; i-- > 0;)
            {
               b = (b >> 1) | 0x80;
            }
            out.writeByte(b);
         }
      }
      // Subtracts the full bytes and the partial byte; when the full bytes already fill the map
      // the result is not positive and nothing more is written.
      sected = hfsAllocationBytes - (sected + (bit == 0 ? 0 : 1));
      if (sected > 0)
         out.writeRepeatedBytes(0x0, sected);
   }

   public void writeVolumeHeader(BinaryOutputWriter out) throws IOException
   {
      writeMasterDirectory(out, false);
   }

   public void writeMasterDirectory(BinaryOutputWriter out, boolean alternate) throws IOException
   {
      // Both copies read the same cached counts. Volume 2 must be both a MacCharsetMap and a
      // DirectoryEntry, or the casts throw ClassCastException.
      countEntries();
      MacCharsetMap cat = (MacCharsetMap) volume.getVolume(2);

      int allocationBlocks = getBlockCount();
      // The alternate copy uses 0x100 here, a next node number of 16, and half the free blocks,
      // clump, extent and catalog values; the primary adds extentSize and extentCount to 16.
      int blockSize = alternate ? 0x100 : 0x180;
      int files = fileCount;
      // Free blocks are reported as 80 percent of all blocks, so 100 blocks give 80.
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
      out.writeShortBE(0x4244); /* sig: BD */
      out.writeLongBE(IsoImageWriter.toHfsDate(volume.startTime));
      out.writeLongBE(IsoImageWriter.toHfsDate(volume.startTime) + 1L);
      out.writeShortBE(blockSize);
      out.writeShortBE(files);
      out.writeShortBE(0x3);
      out.writeShortBE(freeBlocks);
      out.writeShortBE(allocationBlocks);
      out.writeIntBE(volume.allocator.hfsAllocationBytes);
      out.writeIntBE(volume.allocator.hfsAllocationBytes * 4);
      out.writeShortBE(volume.allocator.hfsHeaderBlocks);
      out.writeIntBE(nextNodeNum);
      out.writeShortBE(0x0);
      byte[] volumeLabel;
      try
      {
         // The volume name is encoded with the catalog's charset, or the platform default if that
         // charset is unsupported, then cut to 27 bytes and zero padded to 27.
         volumeLabel = volume.cdInfo.getVolumeName().getBytes(cat.encodingName);
      }
      catch (UnsupportedEncodingException ex)
      {
         volumeLabel = volume.cdInfo.getVolumeName().getBytes();
      }
      int nameLength = Math.min(volumeLabel.length, 27);
      out.writeByte(nameLength); /* name length */
      out.write(volumeLabel, 0, nameLength); /* name */
      out.writeRepeatedBytes(0, 27 - nameLength); /* rest of the name */

      out.writeIntBE(0x0);
      out.writeShortBE(0x0);
      out.writeIntBE(clump);
      out.writeLongBE(HfsAllocator.roundUp(cat.catalog.extentsFork.getOffset(), volume.allocator.hfsAllocationBytes));
      out.writeLongBE(HfsAllocator.roundUp(cat.fileSet.block.getOffset(), volume.allocator.hfsAllocationBytes));

      out.writeShortBE(folders); /* folder count */

      out.writeIntBE(extents);
      out.writeIntBE(cats);

      HFSDInfo info = volume.cdInfo.getHfsInfo();
      out.writeShortBE(info.getRTop());
      out.writeShortBE(info.getRLeft());
      out.writeShortBE(info.getRBottom());
      out.writeShortBE(info.getRRight());

      out.writeShortBE(info.getFlags());
      out.writeShortBE(info.getLocVertical());
      out.writeShortBE(info.getLocHorizontal());
      out.writeShortBE(info.getView());

      out.writeShortBE(info.getPScrollVertical());
      out.writeShortBE(info.getPScrollHorizontal());
      out.writeIntBE(info.getOpenChain());

      out.writeByte(info.getScript());
      out.writeByte(info.getXflags());

      out.writeShortBE(0x0);
      out.writeIntBE(0x0);
      out.writeShortBE(0x0);
      out.writeShortBE(0x0);
      out.writeShortBE(0x0);

      out.writeLongBE(HfsAllocator.roundUp(cat.catalog.extentsFork.getOffset(), volume.allocator.hfsAllocationBytes));
      // Each extent record gives the allocated block index and the offset divided by the block
      // size rounded up, so offset 20000 with 8192-byte blocks gives 3.
      out.writeShortBE(volume.allocator.blockIndex(cat.catalog.extentsFork.getAllocation()));
      out.writeShortBE((int) Math.ceil((double) cat.catalog.extentsFork.getOffset() / volume.allocator.hfsAllocationBytes));

      out.writeRepeatedBytes(0, 8);
      out.writeLongBE(HfsAllocator.roundUp(cat.fileSet.block.getOffset(), volume.allocator.hfsAllocationBytes));
      out.writeShortBE(volume.allocator.blockIndex(cat.fileSet.block.getAllocation()));
      out.writeShortBE((int) Math.ceil((double) cat.fileSet.block.getOffset() / volume.allocator.hfsAllocationBytes));
      out.writeRepeatedBytes(0, 8);

      out.writeRepeatedBytes(0x0, 350);
      /* rest of sector */
   }

   public void writePartitionEntry(BinaryOutputWriter out, long pmEntries, long defaultStart, long hfsSectors, String name, String type) throws IOException
   {
      out.writeShortBE(0x504D); /* PM */
      out.writeShortBE(0x0);
      out.writeLongBE(pmEntries);
      out.writeLongBE(defaultStart);
      out.writeLongBE(hfsSectors);
      // Name and type are cut to 32 characters and padded to 32, which assumes writeAscii writes
      // one byte per character.
      if (name.length() > 32)
         name = name.substring(0, 32);
      if (type.length() > 32)
         type = type.substring(0, 32);
      out.writeAscii(name);
      out.writeRepeatedBytes(0, 32 - name.length());
      out.writeAscii(type);
      out.writeRepeatedBytes(0, 32 - type.length());
      out.writeIntBE(0x0); /* logical start */
      out.writeLongBE(hfsSectors);
      out.writeIntBE(19); /* status flags */
      out.writeRepeatedBytes(0, 512 - (2 + 2 + 4 + 4 + 4 + 64 + 8 + 4));
   }
}
