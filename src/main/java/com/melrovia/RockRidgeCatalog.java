/*
 * Computes and writes Rock Ridge System Use fields (SP, RR, NM, PX, PN, TF, SL, CE, ER) for ISO
 * 9660 directory records. A sizing pass (computeEntryLength, addEntryLength, computeCeLength)
 * predicts each entry's field bytes. When an entry would carry a directory record past offset 254,
 * that pass reserves the bytes in per-section continuation totals and counts only a 28-byte CE
 * record inline. The write pass (writeEntryRecords) builds the same field set and either writes it
 * inline or queues it in suspEntries behind a CE pointer; writeCeEntries later flushes that queue
 * with zero padding. initialize walks the tree from the root to fill registeredEntries and
 * localRegistry, which symlink resolution reads when deciding whether an entry becomes an SL
 * record pointing elsewhere.
 */
package com.melrovia;

import com.torlaria.fs.PosixModeConstants;
import com.torlaria.fs.URI;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class RockRidgeCatalog extends DescriptorSource implements PosixModeConstants{
   // System use entry flags
   private static final int FILE_SU_RR = 1;
   private static final int FILE_SU_NM = 2;
   private static final int FILE_SU_PX = 4;
   private static final int FILE_SU_TF = 8;
   private static final int FILE_SU_SL = 16;
   private static final int FILE_SU_ER = 32;
   /**
    * SP is only tested on the inline path of writeEntryRecords and ER only in writeSuspEntries, so
    * each of these two records can appear in just one of the two places.
    */
   private static final int FILE_SU_SP = 64;
   private static final int FILE_SU_PN = 128;
   
   public RockRidgeCatalog (IsoImageWriter writer, WriteOptions options){
      super (writer,options);
   }//end constructor
   
   /**
    * NM names are the entry path with every '/' replaced by %2F, so a name never holds a raw
    * slash.
    */
   protected String getEntryPath (FsEntry entry){
      return (escapeSlashes (entry.getPath ()));
   }//end getEntryPath
   
   
   /**
    * Returns null for null and the same string when it has no slash; otherwise copies each piece
    * and puts "%2F" in place of each '/'. Example: "a/b" appends "a%2F", moves prev to 2, finds no
    * more slashes and appends "b", giving "a%2Fb".
    */
   protected String escapeSlashes (String path){
      if (path == null)
         return null;
      
      int index = path.indexOf ('/');
      if (index == -1)
         return path;
      StringBuffer buffer = new StringBuffer ();
      int prev = 0;
      int length = path.length ();
      while (index != -1){
         buffer.append (path.substring (prev,index)).append ("%2F");
         prev = index + 1;
         // A trailing slash ends the loop before searching past the end, so "a/" yields "a%2F" and
         // "/" yields "%2F".
         if (prev >= length)
            break;
         index = path.indexOf ('/',prev);
      }//end while
      if (prev < length)
         buffer.append (path.substring (prev));
      return (buffer.toString ());
   }//end escapeSlashes
   
   
   /**
    * One slot per extent of the descriptor, set up in initialize; addToCeRecord grows a slot and
    * getRecordSize reports it.
    */
   protected long[] recordSizes; // Continuation area size per section
   
   /**
    * Each registered directory entry maps to itself; computeSymlinkTarget uses it to find the
    * registered copy of an entry.
    */
   protected Hashtable registeredEntries; // Registered directory entries
   /**
    * registerEntry maps each such stream entity to itself; resolveSymlinkTarget checks this table
    * before asking the allocator.
    */
   protected Hashtable localRegistry;     // Stream entities whose symlink
                                          // targets were resolved locally
   public static boolean debug = false;
   
   /**
    * Must run before any sizing or writing, since it creates recordSizes and both registries and
    * then registers the whole tree from the root.
    */
   protected void initialize (){
      super.initialize ();
      recordSizes = new long[((DirectoryEntry)descriptor).extentCount];
      for (int i = 0; i < recordSizes.length; i++)
         recordSizes[i] = 0;
      
      registeredEntries = new Hashtable ();
      localRegistry = new Hashtable ();
      
      // The root is fetched from the owner by the fixed root URI and the descriptor's platform,
      // then registered recursively.
      BaseEntry rootEntry = ((DirectoryEntry)descriptor).owner.getEntity (
         EntityURI.getRoot2 (),
         ((DirectoryEntry)descriptor).platform);
      registerEntry (rootEntry);
   }//end initialize
   
   
   /**
    * Continuation-area entries waiting to be written, in rising offset order; addSuspEntry appends
    * and writeSuspEntries writes and then empties the list.
    */
   private Vector suspEntries = new Vector ();
   
   
   /**
    * Registers a directory entry and walks its children depth first; a null entry or a null child
    * list ends that branch quietly.
    */
   protected void registerEntry (BaseEntry entry){
      if (entry == null)
         return;
         
      if (debug) 
        System.out.println ("RRIPCatalog: registering " + entry);
      registeredEntries.put (entry,entry);
      
      FsEntry[] children = ((DirectoryEntry)descriptor).owner.listEntries (
         entry.getUri (),
         ((DirectoryEntry)descriptor).platform);
         
      if (children != null){
         for (int i = 0; i < children.length; i++){
            // Labeled children are neither registered nor descended into; their targets are worked
            // out later from their labels or registeredEntries.
            if (children[i] instanceof Labeled)
               continue;
            if (children[i] instanceof BaseEntry){
               registerEntry ((BaseEntry)children[i]);
               continue;
            }
            // A stream child is checked against the entity the allocator holds for a section of
            // the same data length; it is skipped when none exists, when it is not a stream, or
            // when its URI equals the child's.
            if (children[i] instanceof StreamEntity){
               StreamEntity sym = (StreamEntity)children[i];
               FileSection section = writer.allocator.sectionForSize (
                  sym,sym.getDataLength ());
               if (section != null){
                  Visitor stream = writer.allocator.getEntity (section);
                  if (stream == null)
                     continue;
                  if (!(stream instanceof StreamEntity))
                     continue;
                  URI streamId = ((StreamEntity) stream).getUri ();
                  if (sym.getUri ().equals (streamId)){
                     continue;
                  }
                  boolean marked = false;
                  // If RootEntity.isUnmarked reports true for the other stream's directory, the
                  // child is left alone; otherwise it goes into localRegistry once, as the
                  // containsKey test guards against repeats.
                  marked = RootEntity.isUnmarked (
                     ((DirectoryEntry)descriptor).owner.getDirectory (
                        streamId,
                        ((DirectoryEntry)descriptor).platform));
                  if (marked)
                     continue;
                  if (!localRegistry.containsKey (sym)){
                     if (debug) 
                       System.out.println ("RRIPCatalog: prevented symlink outside volume, added " + sym + " to local registry");
                     localRegistry.put (sym,sym);
                  } 
               }//end if section != null
            }//end if children[i] instanceof StreamEntity
         }//end if for children
      }//end if children != null
   }//end RegisterEntry
   
   /**
    * Gives the continuation bytes built up for a section by addToCeRecord; zero if nothing
    * overflowed there.
    */
   protected long getRecordSize (BaseEntry entry, int section){
      if (debug && recordSizes[section]>0) 
        System.out.println ("RRIPCatalog: extra record size for " + section + " is " + recordSizes[section] + " bytes");
      return (recordSizes[section]);
   }//end getRecordSize
   
   /**
    * Predicts the SUSP field bytes for one entry; this must match what writeEntryRecords writes,
    * and in debug mode that method prints any difference.
    */
   protected long computeEntryLength (FsEntry entry, String token, long offset, int section){
        FileEntry file = null;
        
        boolean root = entry.getDisplayUri ().isRoot () && token.equals (".");
        Attributes attributes = entry.getAttributes ();
        // Sizes added below: root '.' gets 3+4+28 = 35 (the 7-byte SP record plus the 28-byte CE
        // record), RR 5, NM 5 plus the encoded name except for "." and "..", PX 36, PN 20 for
        // devices, TF 26, and SL from computeSymlinkLength. Example: a non-root ".." with no link
        // and no device totals 5+36+26 = 67.
        int entryLen = 0;
        // SP & CE Records
        if (root)
           entryLen += 3 + 4 + 28;
           
        // RR Record
        entryLen += 5;
        
        // NM Record
        if (!token.equals (".") && !token.equals (".."))
           entryLen += 5 + encodedLength (
              getEntryPath (entry));
        // PX Record
        entryLen += 4 + 8 + 8 + 8 + 8;
        
        // PN Record
        if (attributes instanceof FileEntry){
            file = (FileEntry)attributes;
            if (file.isDevice ())
               entryLen += 8 + 8 + 4;
        }
        // TF Record
        entryLen += 5 + 7 + 7 + 7;
        // SL Record
        String linkTarget = null;
        // getSymlinkTarget can ask the allocator to create a section, so this size estimate can
        // change allocator state.
        if (!root){
           linkTarget = getSymlinkTarget (entry);
           if (linkTarget != null)
              entryLen += computeSymlinkLength (linkTarget);
        }
        return entryLen;
   }
   
   /**
    * Gives the bytes an entry takes inside the directory record. Example: offset 220 gives 0;
    * offset 200 with a 67-byte entry passes 254 and gives 28, the CE record; offset 100 with the
    * same entry gives 67.
    */
   protected long computeCeLength (FsEntry entry, String token, long offset, int section){
        if (offset > 219)
           return 0;
        long len = computeEntryLength (entry, token, offset, section);
        if ((offset + len) > 254)
            return 28;
        return len;
   }
   
   /**
    Returns the length this entry adds to the current directory record,
    moving it into the continuation area if it does not fit.
   **/
   protected long addEntryLength (FsEntry entry, String token, long offset, int section){
      long rc = offset;
      
      // Past offset 219 the entry gets no SUSP fields and reserves nothing, the same cut-off
      // writeEntryRecords uses.
      if (offset > 219)
         return 0;
      long len = computeEntryLength (entry, token, offset, section);
      rc = len;
      
      boolean root = entry.getDisplayUri ().isRoot ();
      // Root '.' always reserves 237 continuation bytes for the ER record, writeExtensionRecord's
      // size, and keeps its own fields inline.
      if (root && token.equals (".")){
         // Reserve room for the ER record in the continuation area
         addToCeRecord (section, 237);
         return rc;
      }
      else{
         // On overflow the full field length goes to the continuation area and only the 28-byte CE
         // pointer counts inline; example: offset 200 and len 67 add 67 to recordSizes and return
         // 28.
         if ((offset + len) > 254){
            addToCeRecord (section, rc);
            rc = 28;
         }
         else{
            rc = len;
         }
      }//end if/else
      
      return rc;
   }//end addEntryLen
   
   /*
   *  Stuff current entry into CE record, starting new record block if 
   *  necessary to avoid split of location
   */
   protected void addToCeRecord (int section, long length){
      if (debug)
         System.out.println ("RRIPCatalog: adding " + length + " bytes to CE record for " + section);
      // extra is the room left in the current block, so a record never straddles a block edge.
      // Example with blockSize 2048: size 2000 and length 100 give extra 48, so 48 padding bytes
      // are added first and the total becomes 2148. When the size is an exact multiple, extra
      // equals blockSize.
      long extra = blockSize - (recordSizes[section] % blockSize);
      if (extra < length){
         recordSizes[section] += extra;
      }//end if extra < length
      recordSizes[section] += length;
   }//end addToCeRecord
   
   
   /**
    * Allocates space for the entry in the continuation area, moving it to
    * the next block if it would cross a block boundary.
    * @param entry to add
    * @return offset of the entry
    */
   protected long addSuspEntry (SuspEntry entry){
      if (debug)
         System.out.println ("RRIPCatalog: allocating SUSP records");
      if (suspEntries.size () == 0)
         entry.offset = 0;
      else{
         SuspEntry last = (SuspEntry)suspEntries.lastElement ();
         long offset = last.offset + last.length;
         // The new entry normally follows the previous one directly. If fewer than entry.length
         // bytes remain before the next blockSize boundary, its offset comes from
         // HfsAllocator.roundUp(offset, blockSize) instead, which leaves a gap that
         // writeSuspEntries fills with zeros.
         long extra = blockSize - (offset % blockSize);
         if (extra < entry.length)
            entry.offset = HfsAllocator.roundUp (offset,blockSize);
         else
            entry.offset = offset;
      }//end if/else
      suspEntries.addElement (entry);
      return entry.offset;
      
   }//end addSuspEntry
   
   /**
    * Writes every queued entry at its offset and returns the bytes written, padding included.
    * position starts at 0 because the list is emptied after each flush and addSuspEntry restarts
    * offsets at 0.
    */
   protected long writeSuspEntries (BinaryOutputWriter out)
   throws java.io.IOException{
      long position = 0;
      for (int i = 0; i < suspEntries.size (); i++){
         SuspEntry entry = (SuspEntry)suspEntries.elementAt (i);
         // Both branches pad with zero bytes up to the entry's recorded offset; the debug branch
         // only adds a message.
         if (debug){
            if (entry.offset != position){
               System.out.println ("RRIPCatalog: skipping " + (entry.offset - position) + " to next field");
            }//end if entry.offset != position
            out.writeRepeatedBytes (0,entry.offset - position);
            position = entry.offset;
         }
         else{
            out.writeRepeatedBytes (0,entry.offset - position);
            position = entry.offset;
         }//end if/else
         
         // Fields are written in a fixed order (RR, NM, PX, PN, TF, SL, ER) chosen by the entry's
         // flag bits; SP is never tested here.
         if ((entry.flags & FILE_SU_RR) != 0)
            position += writeRrRecord (
               out, entry.attributes, entry.name, entry.symlinkTarget);
         if ((entry.flags & FILE_SU_NM) != 0)
            position += writeNmRecord (out, entry.entry);
         if ((entry.flags & FILE_SU_PX) != 0)
            position += writeAttributesRecord (
               out, entry.entry, entry.attributes, entry.symlinkTarget);
         if ((entry.flags & FILE_SU_PN) != 0)
            position += writeDeviceRecord (out, entry.entry, entry.attributes);
         if ((entry.flags & FILE_SU_TF) != 0)
            position += writeTimestampRecord (out, entry.entry);
         if ((entry.flags & FILE_SU_SL) != 0)
            position += writeSymlinkRecord (out, entry.symlinkTarget);
         if ((entry.flags & FILE_SU_ER) != 0)
            position += writeExtensionRecord (out);
      }//end for
      // Emptying the list makes the next addSuspEntry start again at offset 0.
      suspEntries.removeAllElements ();
      return position;
   }//end writeSuspEntries
   
   /**
    * Writes the SUSP fields for one directory record entry starting at the given offset within
    * that record, either inline or through a CE record into the continuation area.
    */
   protected void writeEntryRecords (BinaryOutputWriter out, FsEntry entry, String token, int offset, int section)
   throws java.io.IOException{
         if (offset > 219)
            return;
         // root is true only for the "." token of the root; ".." of the root does not get SP or
         // ER.
         boolean root = entry.getDisplayUri ().isRoot () && token.equals (".");
         getEntryPath (entry);
         String linkTarget = getSymlinkTarget (entry);
         Attributes attributes = entry.getAttributes ();
         long calculated = -1;
         if (debug)
           calculated = computeCeLength (entry, token, offset, section);
         // RR, PX and TF are always present; the base length 5+36+26 = 67 matches those three
         // writers.
         int flags = FILE_SU_RR | FILE_SU_PX | FILE_SU_TF;
         // RR, PX and TF records
         int entryLen = 5 + 36 + 26;
         // Root '.' adds the 7-byte SP record and 28 bytes for the CE record that points to ER.
         if (root){
            flags |= FILE_SU_SP;
            entryLen += 7;
            entryLen += 28;
         }
         
         if (!token.equals (".") && !token.equals ("..")){
           flags |= FILE_SU_NM;
           entryLen += 5 + encodedLength (
              getEntryPath (entry));
         }
         // PN is added only for device FileEntry attributes, the same test computeEntryLength
         // uses.
         if (attributes instanceof FileEntry && ((FileEntry)attributes).isDevice ()){
           flags |= FILE_SU_PN;
           entryLen += 8 + 8 + 4;
         }
         if (linkTarget != null){
            flags |= FILE_SU_SL;
            entryLen += computeSymlinkLength (linkTarget);
         }
         
         if (debug){
            long est = computeEntryLength (entry, token, offset, section);
            if (entryLen != est)
            {
                System.out.println ("RRIPCatalog: error estimating len, estimate=" + est + ", write=" + entryLen);
            }
         }
         
         long written = 0;
         boolean continued = false;
         // Root '.' is never moved; other entries move whole when offset+entryLen exceeds 254, so
         // fields are never split between inline and continuation.
         if (!root){
            if ((offset + entryLen) > 254){ 
               long offs = addSuspEntry (
                  new SuspEntry (
                     flags,entryLen,entry,attributes,token,linkTarget));
               // The CE location adds sectionLocations[section][1], the whole blocks in
               // sectionLocations[section][0] and the whole blocks in offs; offs % blockSize is
               // the offset in that block. Example with blockSize 2048: offs 2100 gives one extra
               // block and offset 52.
               written += writeContinuationRecord (
                  out,
                  sectionLocations[section][1] + (sectionLocations[section][0] / blockSize) + (offs / blockSize),
                  offs % blockSize,
                  entryLen);
               continued = true;
            }//end if offset+entryLen > threshold
         }//end if !root
         
         // The inline order (SP, RR, NM, PX, PN, TF, SL) matters for SP, which must come first in
         // the root's fields.
         if (!continued){
            if ((flags & FILE_SU_SP) != 0)
              written += writeSpRecord (out);
            if ((flags & FILE_SU_RR) != 0)
              written += writeRrRecord (out, attributes, token, linkTarget);
            if ((flags & FILE_SU_NM) != 0)
              written += writeNmRecord (out, entry);
            if ((flags & FILE_SU_PX) != 0)
              written += writeAttributesRecord (out, entry, attributes, linkTarget);
            if ((flags & FILE_SU_PN) != 0)
              written += writeDeviceRecord (out, entry, attributes);
            if ((flags & FILE_SU_TF) != 0)
              written += writeTimestampRecord (out, entry);
            if ((flags & FILE_SU_SL) != 0)
              written += writeSymlinkRecord (out, linkTarget);
         }//end if !continued
         // The root ER record always goes to the continuation area as a 237-byte entry, and a CE
         // record pointing to it is written inline after the other fields.
         if (root){
            // ER record goes into the continuation area
            long offs = addSuspEntry (
               new SuspEntry (
                  FILE_SU_ER,237,entry,attributes,token,linkTarget));
            written += writeContinuationRecord (
               out,
               sectionLocations[section][1] + (sectionLocations[section][0] / blockSize) + (offs / blockSize),
               offs % blockSize,
               237L);
            
         }//end if root
         // calculated comes from computeCeLength and is only set in debug mode, so this check runs
         // only then.
         if (debug && (written != calculated)){
           System.out.println ("RRIPCatalog: SUSP written length (" + written + ") not equal to calculated length (" + calculated + ")");
         }
   }//end writeEntryRecords
   
   /**
    * Flushes the queued continuation entries and returns the offset moved on by the bytes written.
    */
   protected long writeCeEntries (BinaryOutputWriter out, long offset, ContinuationEntry ce)
   throws java.io.IOException{
      long entryLen = writeSuspEntries (out);
      if (debug && entryLen > 0) 
        System.out.println ("RRIPCatalog: wrote " + entryLen + " CE bytes");
      return offset + entryLen;
   }
   
   protected int writeSpRecord (BinaryOutputWriter out)
   throws java.io.IOException
   {
      out.write ('S');
      out.write ('P');
      // Length 7, version 1, then a fixed two-byte check value and one zero byte; 7 bytes in all.
      out.write (0x07);
      out.write (0x01);
      out.write (0xbe);
      out.write (0xef);
      out.write (0x00);
      return 7;
   }//end writeSpRecord
   
   
   protected int writeRrRecord (BinaryOutputWriter out, Attributes attributes,
                                String name, String linkTarget)
   throws java.io.IOException{
      FileEntry file = null;
      out.write ('R');
      out.write ('R');
      out.write (5);
      out.write (1);
      // Flag bits follow the fields writeEntryRecords emits: 0x01 PX, always; 0x02 PN for devices;
      // 0x04 SL when a link target exists; 0x08 NM for names other than "." and ".."; 0x80 TF,
      // always.
      int flags = 0x01;
      if (attributes instanceof FileEntry){
            file = (FileEntry)attributes;
            if (file.isDevice ()){
                flags |= 0x02;
            }
      }
      if (linkTarget != null)
         flags |= 0x04;
      flags |= 0x80;
      if (!name.equals (".") && !name.equals (".."))
         flags |= 0x08;
      out.writeByte ((byte)flags);
      return 5;
   }//end writeRrRecord
   
   
   /**
    * Write out NM-type record for rock ridge
    * @return number of bytes written 
    */
   protected int writeNmRecord (BinaryOutputWriter out, FsEntry entry)
   throws java.io.IOException{
      // Length is 5 header bytes plus the encoded name; the flags byte is 0 and the name is the
      // slash-escaped path.
      String entryPath = getEntryPath (entry);
      int plen = encodedLength (entryPath);
      out.write ('N');
      out.write ('M');
      out.write (5+plen);
      out.write (0x01);
      out.writeByte ((byte)0);
      writeEncoded (out,entryPath);
      return 5+plen;
   }//end writeNmRecord
   
   
   /**
    * Device number record
    */
   protected int writeDeviceRecord (BinaryOutputWriter out, FsEntry entry,
                                    Attributes attributes)
   throws java.io.IOException{
      out.write ('P');
      out.write ('N');
      out.write (4+8+8);
      out.write (0x01);
      
      // Major and minor stay 0 unless the attributes are a FileEntry; PN is only queued for device
      // FileEntry attributes.
      int major = 0;
      int minor = 0;
      if (attributes instanceof FileEntry){
            FileEntry file = (FileEntry)attributes;
            major = file.getMajor ();
            minor = file.getMinor ();
      }
      out.writeIntBoth (major);
      out.writeIntBoth (minor);
      return 4+8+8;
   }//end writeDeviceRecord
   
   
   protected int writeAttributesRecord (BinaryOutputWriter out, FsEntry entry,
                                        Attributes attributes, String linkTarget)
   throws java.io.IOException{
      out.write ('P');
      out.write ('X');
      out.write (4+8+8+8+8);
      out.write (0x01);
      
      // A FileEntry starts with its own mode, type bits included; other attributes start at 0 and
      // are built from flags.
      int mode = 0;
      if (attributes instanceof FileEntry){
         mode = ((FileEntry)attributes).getMode ();
         if (debug) System.out.println ("RRIPCatalog: mode from fs for " + entry.getDisplayUri () + " is " + Integer.toOctalString (mode));
      }
      
      // With merged permissions, a read, write or exec flag in any class sets it for all three
      // (0x124, 0x92, 0x49). Without merging, a FileEntry keeps its own permission bits unchanged.
      if (writer.cdInfo.isMergePermissions ()){
         // A permission held by any class is granted to all classes
         if (attributes.isOwnerRead () || attributes.isGroupRead () || attributes.isOtherRead ())
            mode |= 0x124;
         if (attributes.isOwnerWrite () || attributes.isGroupWrite () || attributes.isOtherWrite ())
            mode |= 0x92;
         if (attributes.isOwnerExec () || attributes.isGroupExec () || attributes.isOtherExec ())
            mode |= 0x49;
      }
      else if (!(attributes instanceof FileEntry)){
         if (attributes.isOwnerRead ())
            mode |= 0x100;
         if (attributes.isOwnerWrite ())
            mode |= 0x80;
         if (attributes.isOwnerExec ())
            mode |= 0x40;
         if (attributes.isGroupRead ())
            mode |= 0x20;
         if (attributes.isGroupWrite ())
            mode |= 0x10;
         if (attributes.isGroupExec ())
            mode |= 0x08;
         if (attributes.isOtherRead ())
            mode |= 0x04;
         if (attributes.isOtherWrite ())
            mode |= 0x02;
         if (attributes.isOtherExec ())
            mode |= 0x01;
      }//end if/else permissions
      
      // Non-FileEntry attributes get a type from the write context: link target, directory entry,
      // or regular file. A FileEntry whose mode says symlink but that has no link target is turned
      // into a directory or regular file. Example: mode 0xa1ff for a non-directory becomes (0xa1ff
      // & ~0xf000) | 0x8000 = 0x81ff.
      if (!(attributes instanceof FileEntry)){
         if (linkTarget != null)
            mode |= 0xa000; // symbolic link
         else if (entry instanceof BaseEntry)
            mode |= 0x4000; // directory
         else
            mode |= 0x8000; // regular file
      }
      else if ((mode & 0xf000) == 0xa000 && linkTarget == null){
         // Symlink that is not written as one
         if (entry instanceof BaseEntry)
            mode = mode & ~0xf000 | 0x4000;
         else
            mode = mode & ~0xf000 | 0x8000;
      }//end if/else file type
      
      if (attributes instanceof FileEntry && debug)
         System.out.println ("RRIPCatalog: mode for " + entry.getDisplayUri () + " is " + Integer.toOctalString (mode));
      out.writeIntBoth (mode);
      
      // Link count: 2 for a directory plus one per matching child
      int nlinks = 1;
      // A directory starts at 2 links and adds one per listed child for which
      // RootEntity.isUnmarked is true; anything else has 1.
      if (entry instanceof BaseEntry){
            URI ruri = entry.getUri ();
            String[] entries = ((DirectoryEntry)descriptor).owner.listFiles (
               ruri,
               ((DirectoryEntry)descriptor).platform);
            nlinks = 2;
            if (entries != null)
               for (int i = 0; i < entries.length; i++){
                  if (RootEntity.isUnmarked (
                     ((DirectoryEntry)descriptor).owner.getEntity (
                        ruri.resolve (entries[i]),
                        ((DirectoryEntry)descriptor).platform))){
                     nlinks += 1;
                  }
               }//end for i < entries.length
      }//end is dir
      out.writeIntBoth (nlinks);
      
      // Owner and group come from the FileEntry only when preserve-owner is set; otherwise, and
      // for all other attributes, the configured ids are used.
      if (attributes instanceof FileEntry){
         FileEntry file = (FileEntry)attributes;
         if (writer.cdInfo.isPreserveOwner ()){
            out.writeIntBoth (file.getUser ());
            out.writeIntBoth (file.getGroup ());
         }
         else{
            out.writeIntBoth (writer.cdInfo.getUserId ());
            out.writeIntBoth (writer.cdInfo.getGroupId ());
         }
      }//end if file
      else{
            out.writeIntBoth (writer.cdInfo.getUserId ());
            out.writeIntBoth (writer.cdInfo.getGroupId ());
      }//end if file else
      
      return 4+8+8+8+8;
   }//end writeAttributesRecord
   
   
   protected int writeTimestampRecord (BinaryOutputWriter out, FsEntry entry)
   throws java.io.IOException{
      out.write ('T');
      out.write ('F');
      out.write (5+7+7+7);
      out.write (0x01);
      
      out.write (0x07); // creation, modification and access times present
      // Flag 0x07 announces three stamps. Mode 1 writes writer.startTime three times and returns
      // early; any other mode writes creation, modification and access dates.
      switch (timestampMode){
         case 1 :
         {
            out.writeTime (writer.startTime);
            out.writeTime (writer.startTime);
            out.writeTime (writer.startTime);
            return 5+7+7+7;
         }
         
         default:
         {
            out.writeTime (entry.getCreationDate ());
            out.writeTime (entry.getTimestamp ());
            break;
         }
      }//end switch
      out.writeTime (entry.getAccessDate ());
      return 5+7+7+7;
   }//end writeTimestampRecord
   
   
   /**
    Write symlink using result from getSymlinkTarget
   **/
   protected int writeSymlinkRecord (BinaryOutputWriter out, String linkTarget)
   throws java.io.IOException{
      // Length works the same way as computeSymlinkLength: 5 header bytes, 2 for a leading root
      // separator, and 2 per component plus the encoded length of each non-".." component.
      int plen = 5;
      if (linkTarget.startsWith ("\ue001")){
         plen += 2;
      }
      
      Vector paths = new Vector ();
      StringTokenizer tokens = new StringTokenizer (linkTarget,"\ue001");
      while (tokens.hasMoreElements ()){
         plen += 2;
         String component = tokens.nextToken ();
         if (component.equals ("..")){
            paths.addElement (component);
            continue;
         }
         plen += encodedLength (component);
         paths.addElement (component);
      }//end while
      
      out.write ('S');
      out.write ('L');
      // plen is written as one byte and includes the 5-byte header.
      out.writeByte ((byte)plen);
      out.write (0x01);
      
      // SL flags byte 0; the record holds the whole target.
      out.write (0x00);
      String path = linkTarget;
      // A root component has flag 0x08 and length 0.
      if (path.startsWith ("\ue001")){ // Starting from root
         out.write (0x08);
         out.write (0x00);
      }//end if starts from root
      
      for (int i = 0; i < paths.size (); i++){
         path = (String)paths.elementAt (i);
         boolean ancestor = path.equals ("..");
         byte byte1 = 0;
         if (ancestor)
            byte1 |= 4; // parent directory component
         out.writeByte (byte1);
         if (!ancestor){
            out.write (encodedLength (path));
            writeEncoded (out,path);
         }
         else{
            out.write (0);
         }//end if parent/else
      }//end for parent index
      
      return plen;
   }//end writeSymlinkRecord
   
   protected int writeExtensionRecord (BinaryOutputWriter out)
   throws java.io.IOException{
      out.write ('E');
      out.write ('R');
      out.write (237);
      out.write (0x01);
      
      // 8 header bytes + 10 + 84 + 135 = 237, the length written above and reserved by
      // addEntryLength and writeEntryRecords; the three strings below must keep these exact
      // lengths.
      out.write (0x0a); // length of identifier
      out.write (84);   // length of descriptor
      out.write (0x87); // length of source
      out.write (0x01); // extension version
      
      out.writeAscii ("RRIP_1991A");
      out.writeAscii ("THE ROCK RIDGE INTERCHANGE PROTOCOL PROVIDES SUPPORT FOR POSIX FILE SYSTEM SEMANTICS");
      out.writeAscii ("PLEASE CONTACT DISC PUBLISHER FOR SPECIFICATION SOURCE.  SEE PUBLISHER IDENTIFIER IN PRIMARY VOLUME DESCRIPTOR FOR CONTACT INFORMATION.");
      
      return 237;
   }//end writeExtensionRecord
   
   
   protected int writeContinuationRecord (BinaryOutputWriter out, long location, long offset, long length)
   throws java.io.IOException{
      out.write ('C');
      out.write ('E');
      out.write (4+8+8+8);
      out.write (0x01);
      
      // The 28 bytes are a 4-byte header plus three values written with writeLongBoth, each
      // counted as 8 bytes: block, offset in block, length.
      out.writeLongBoth (location);
      out.writeLongBoth (offset);
      out.writeLongBoth (length);
      
      return 4+8+8+8;
   }//end writeContinuationRecord
   
   
   /**
    * Length of the SL record for the given symlink target
    *
    */
   protected int computeSymlinkLength (String linkTarget){
      // Must return the same plen that writeSymlinkRecord writes, since the sizing pass relies on
      // it; null gives 0, so entries without a link add nothing.
      if (linkTarget == null)
         return 0;
         
      int plen = 5; // SL record header
      if (linkTarget.startsWith ("\ue001")){
          plen += 2; // root component
      }
      
      StringTokenizer tokens = new StringTokenizer (linkTarget,"\ue001");
      while (tokens.hasMoreElements ()){
         plen += 2;
         String component = tokens.nextToken ();
         if (component.equals ("..")){
            continue;
         }
         plen += encodedLength (component);
      }//end while
      return plen;
   }//end computeSymlinkLength
   
   protected URI resolveSymlinkTarget (StreamEntity entry){
      // An entity listed in localRegistry resolves to the URI of its mapped entity, or to null
      // when that URI equals its own.
      FsEntry mappedEntity = (StreamEntity)localRegistry.get (entry);
      if (mappedEntity != null){
          URI target2 = mappedEntity.getUri ();
          if (entry.getUri ().equals (target2)){ // entity not included
               return null;
          }
          return target2;
      }
      else{
         // Otherwise the allocator entity for a section of the same data length is used. Its URI
         // is returned only when it is a different stream whose directory RootEntity.isUnmarked
         // reports true; every other case yields null.
         FileSection section = writer.allocator.sectionForSize (
            entry,entry.getDataLength ());
         if (section != null){
            Visitor stream = writer.allocator.getEntity (section);
            if (stream == null)
               return null;
            if (!(stream instanceof StreamEntity))
               return null;
            URI streamId = ((StreamEntity) stream).getUri ();
            if (entry.getUri ().equals (streamId)){
               return null;
            }
            boolean marked = false;
            marked = RootEntity.isUnmarked (
               ((DirectoryEntry)descriptor).owner.getDirectory (streamId, ((DirectoryEntry)descriptor).platform));
            if (marked)
               return streamId;
            return null;
         }//end if section != null
      }//end if/else
      
      return null;
   }//end resolveSymlinkTarget
   
   /**
    * Returns the escaped symlink target of the entry, or null if it is
    * not written as a symlink.
    *
    */
   private String getSymlinkTarget (FsEntry entry){
         // Entries are only written as symlinks when link-duplicates is on or the entry is
         // Labeled; for others this returns null and no SL record is made.
         String linkTarget = null;
         FileEntry file = null;
         Attributes attributes = entry.getAttributes ();
         if (attributes instanceof FileEntry)
            file = (FileEntry)attributes;
            
         boolean escape = 
           writer.getCDInfo ().isLinkDuplicates () ||
           (entry instanceof Labeled);
         if (escape){
            linkTarget = computeSymlinkTarget (entry);
            
            // A FileEntry symlink with no resolved target falls back to its label, but only when
            // it is Labeled and its parent is also a symlink.
            if (file != null)
               if ((file.isSymlink ()) && (linkTarget == null)){
                  if (debug) System.err.println ("RRIPCatalog: symlink to entity " + entry + " not included on CD");
                  if (file.getParent () != null)
                     if (entry instanceof Labeled){
                        file = file.getParent ();
                        if (file.isSymlink ()){
                           linkTarget = ((Labeled)entry).getLabel ();
                           if (debug) System.err.println ("RRIPCatalog: detected raw symlink " + entry.getFileName () + " -> " + linkTarget);
                           linkTarget = linkTarget.replace ('/','\ue001');
                           if (entry instanceof StreamEntity)
                              writer.allocator.createSection (
                                 (StreamEntity)entry,
                                 ((StreamEntity)entry).getDataLength (),
                                 false);
                        }//end if file.isSymlink ()
                     }
            }//end if file != null
            
            // A Labeled entry still lacking a target uses its raw label, unless
            // import-symlink-dest is set.
            if (entry instanceof Labeled){
               if (linkTarget == null && !writer.getCDInfo ().isImportSymlinkDest ()){
                  linkTarget = ((Labeled)entry).getLabel ();
                  if (debug) System.err.println ("RRIPCatalog: detected raw symlink " + entry.getFileName () + " -> " + linkTarget);
                  linkTarget = linkTarget.replace ('/','\ue001');
                  if (entry instanceof StreamEntity)
                     writer.allocator.createSection (
                        (StreamEntity)entry,
                        ((StreamEntity)entry).getDataLength (),
                        false);
               }//end if linkTarget == null
            }//end if instanceof Labeled
            
            linkTarget = escapeSlashes (linkTarget);
         }
         return linkTarget;
   }//end getSymlinkTarget
   
   private String computeSymlinkTarget (FsEntry entry){
      URI target = null;
      String linkTarget = null;
      if (entry instanceof StreamEntity){
            URI resolved = resolveSymlinkTarget ((StreamEntity)entry);
            if (resolved == null)
               return null;
            
            // For a stream, resolve the other stream, then express its path relative to this
            // entry's parent directory.
            target = entry.getUri ().resolve ("..");
            target.markPwd ();
            linkTarget = target.relativeTo (resolved.getIndepPath ());
      }//end if instanceof StreamEntity
      else{
        // A directory entry only gets a target when it is Labeled, registered, and its registered
        // copy has a different URI.
        if (entry instanceof BaseEntry){
            if (!(entry instanceof Labeled))
               return null;
            BaseEntry registered = (BaseEntry)registeredEntries.get (entry);
            if (registered == null)
               return null;
            
            URI target1 = entry.getUri ();
            URI target2 = registered.getUri ();
            
            if (!target1.equals (target2)){
               target = target1.resolve ("..");
               target.markPwd ();
               linkTarget = target.relativeTo (target2.getIndepPath ());
            }//end if !target1.equals (target2)
           }//end if instanceof BaseEntry
      }//end if/else
      
      // An empty relative path is treated as no target.
      if (linkTarget != null && linkTarget.length () == 0)
         linkTarget = null;
         
      if (linkTarget != null){
         // Leading separator: prefix one ".." per component of the parent path
         if (linkTarget.charAt (0) == '\ue000'){
            StringBuffer buffer = new StringBuffer ();
            StringTokenizer tokens = target.tokenize ();
            while (tokens.hasMoreElements ()){
               tokens.nextToken ();
               buffer.append ("..");
               if (tokens.hasMoreElements ())
                  buffer.append ('\ue000');
            }//end while
            buffer.append (linkTarget);
            linkTarget = buffer.toString ();
         }//end if linkTarget.charAt (0) == '\ue000'
         if (debug) 
           System.out.println ("RockRidge: symlink " + entry.getUri () + " -> " + linkTarget);
      }//end if linkTarget != null
      if (linkTarget == null)
         return null;
      linkTarget = linkTarget.replace ('\ue000','\ue001');
      return linkTarget;
   }//end computeSymlinkTarget
   
   public String toString ()
     {    return "ISO9660/RockRidge Catalog";}

}//end RockRidgeCatalog
