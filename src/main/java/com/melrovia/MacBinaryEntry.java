/*
 * Parses the 128-byte MacBinary header of a StreamEntity in the constructor, rejecting malformed
 * headers with IllegalArgumentException. The header gives the format variant, name, type and
 * creator codes, Finder flags, dates and both fork offsets. openStream and getLength then serve
 * only the data fork through an OffsetInputStream over a newly opened source stream. equals and
 * hashCode combine the source with the parsed state.
 */
package com.melrovia;

import com.torlaria.util.ByteCodec;
import com.torlaria.util.CRC;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class MacBinaryEntry extends HfsEntity
{
   protected static final int VERSION_ZERO = 0;
   protected static final int VERSION_ONE = 1;
   protected static final int VERSION_TWO = 2;

   StreamEntity source;
   boolean headerParsed = false;
   int     variant;
   int     secondaryVersion;
   int     macBinaryVersion;
   int     storedCrc;
   long    dataOffset;
   long    dataForkLength;
   long    resourceOffset;
   long    resourceForkLength;
   long    creationDate;
   long    modificationDate;
   ResourceFork resourceFork;

   /**
    * A convenient way to access the data fork and resource fork of MacBinary files
    * source The data source for the MacBinary
    */
   public MacBinaryEntry(StreamEntity source) throws IllegalArgumentException
   {
      this.source = source;
      byte[] headerbuf = new byte[128];
      InputStream inputStream = null;

      try
      {
         inputStream = source.openStream();
         // readNBytes keeps reading until it has 128 bytes or reaches end of stream, so a source
         // shorter than the header fails here.
         if (inputStream.readNBytes(headerbuf, 0, headerbuf.length) != headerbuf.length)
         {
            throw new IOException("MacBinary: unable to read header");
         }
      }
      catch (IOException ioe)
      {
         // Every read failure, including the short read above, surfaces as
         // IllegalArgumentException without its cause.
         throw new IllegalArgumentException("MacBinary: error reading MacBinary");
      }
      finally
      {
         try
         {
            if (inputStream != null)
            {
               inputStream.close();
            }
         }
         catch (IOException ex)
         {}
      }

      if (headerbuf[0] != 0)
      {
         throw new IllegalArgumentException("MacBinary: old version number (0)");
      }
      // The CRC stored in bytes 124-125 selects the format: nonzero means MacBinary II or later,
      // and must then be the CRC of bytes 0-123; zero means the original format.
      storedCrc = ByteCodec.getShort(headerbuf, 124);
      int checksum = (int) new CRC(-2).updateAll(headerbuf, 0, 124);
      if (storedCrc != 0)
      {
         if (storedCrc != checksum)
         {
            throw new IllegalArgumentException("MacBinary: CRC mismatch");
         }
         secondaryVersion = ByteCodec.toUnsigned(headerbuf[122]);
         macBinaryVersion = ByteCodec.toUnsigned(headerbuf[123]);
         // Versions above 130 are rejected; exactly 130 with the letters mBIN at bytes 102-105 is
         // version two, and anything lower is version one.
         if (macBinaryVersion <= 130)
         {
            if ((macBinaryVersion >= 130) && (headerbuf[102] == 'm') && (headerbuf[103] == 'B') && (headerbuf[104] == 'I') && (headerbuf[105] == 'N'))
            {
               variant = VERSION_TWO;
            }
            else
            {
               variant = VERSION_ONE;
            }
         }
         else
         {
            throw new IllegalArgumentException("MacBinary: cannot decode MB version " + macBinaryVersion);
         }
      } // if (storedCrc
      else
      {
         // Without a CRC, byte 82 and bytes 99 through 125 must all be zero before the header is
         // taken as the original format.
         if (headerbuf[82] != 0)
         {
            throw new IllegalArgumentException("MacBinary: byte 82 not zero");
         }
         for (int i = 99; i <= 125; i++)
         {
            if (headerbuf[i] != 0)
            {
               throw new IllegalArgumentException("MacBinary: byte " + i + " not zero");
            }
         }
         variant = VERSION_ZERO;
      }

      int nameLength = ByteCodec.toUnsigned(headerbuf[1]);
      // The length must be 1 to 63, which fits the 63 bytes between byte 2 and the type code at
      // byte 65.
      if ((nameLength < 1) || (nameLength > 63))
      {
         throw new IllegalArgumentException("MacBinary: Name length not in " + "[1,63]");
      }
      char[] name = new char[nameLength];

      try
      {
         this.name = new String(headerbuf, 2, nameLength, MacCharsetMap.getDefaultEncoding());
         // Bytes 65-68 hold the four-character file type code.
         info.setType(new String(headerbuf, 65, 4, "ASCII"));
         // Bytes 69-72 hold the four-character creator code.
         info.setCreator(new String(headerbuf, 69, 4, "ASCII"));
      }
      catch (UnsupportedEncodingException uee)
      {
         // If a charset is unsupported, bytes 65-72 are widened one by one to chars and split into
         // the type and creator codes.
         char[] codes = new char[8];
         for (int i = 0; i < codes.length; i++)
         {
            codes[i] = (char) headerbuf[65 + i];
         }
         info.setType(new String(codes, 0, 4));
         info.setCreator(new String(codes, 4, 4));
      }

      int extraFlags = ByteCodec.toUnsigned(headerbuf[73]);
      // Fork lengths are read as 32-bit values at bytes 83 and 87 and must not exceed 2147483647.
      dataForkLength = ByteCodec.getInt(headerbuf, 83);
      if (dataForkLength > 2147483647L)
      {
         throw new IllegalArgumentException("MacBinary: invalid data fork length");
      }
      resourceForkLength = ByteCodec.getInt(headerbuf, 87);
      if (resourceForkLength > 2147483647L)
      {
         throw new IllegalArgumentException("MacBinary: invalid resource fork length");
      }
      // Creation and modification dates at bytes 91 and 95 are converted by
      // IsoImageWriter.fromHfsDate.
      creationDate = IsoImageWriter.fromHfsDate(ByteCodec.getInt(headerbuf, 91));
      modificationDate = IsoImageWriter.fromHfsDate(ByteCodec.getInt(headerbuf, 95));
      int flags = ByteCodec.toUnsigned(headerbuf[101]);
      // The data fork follows the 128-byte header plus the 16-bit length at byte 120, aligned by
      // roundUpInt to 128; the resource fork begins where the data fork ends, aligned the same
      // way.
      dataOffset = 128 + HfsAllocator.roundUpInt(ByteCodec.getShort(headerbuf, 120),
            128);
      resourceOffset = HfsAllocator.roundUp(dataOffset + dataForkLength, 128L);
      // Bytes 75 and 77 give the vertical and horizontal location, and byte 79 the folder value.
      info.setLocationV((short) ByteCodec.getShort(headerbuf, 75));
      info.setLocationH((short) ByteCodec.getShort(headerbuf, 77));
      info.setFolder(ByteCodec.getShort(headerbuf, 79));
      boolean application = info.getType().equals("APPL");
      /* Exchange the flag bytes 73 and 101 when byte 101 has any of bits 0x31 set,
         or bit 0x40 set on a non-application. */
      if (((flags & 0x31) != 0) || (!application && ((flags & 64) != 0)))
      {
         int swap = extraFlags;
         extraFlags = flags;
         flags = swap;
      }
      // Original-format headers map single bits to Finder flag bits, so extraFlags 0xC1 gives
      // 0x1000|0x4000|0x100 = 0x5100, which is then ORed with flags; later variants put extraFlags
      // in the high byte, so 0x41 and 0x20 give 0x4120.
      switch (variant)
      {
         case VERSION_ZERO :
         {
            int finderFlags = 0;
            if ((extraFlags & 128) != 0)
            {
               finderFlags |= 0x1000;
            }
            if ((extraFlags & 64) != 0)
            {
               finderFlags |= 0x4000;
            }
            if ((extraFlags & 32) != 0)
            {
               finderFlags |= 0x2000;
            }
            if ((extraFlags & 1) != 0)
            {
               finderFlags |= 0x100;
            }
            flags = finderFlags | flags;
            break;
         }
         default :
         {
            flags = extraFlags << 8 | flags;
            break;
         }
      }
      info.setFlags(flags);
      // Only version two carries script and extended flags, at bytes 106 and 107.
      if (variant == VERSION_TWO)
      {
         info.setScript(headerbuf[106]);
         info.setExtendedFlags(headerbuf[107]);
      }
      resourceFork = new WrappedResourceFork(this);
      headerParsed = true;
   }

   public boolean equals(Object obj)
   {
      if (!(obj instanceof MacBinaryEntry))
         return false;
      MacBinaryEntry other = (MacBinaryEntry) obj;
      // Entries are equal only when both have the same parsed state and equal sources.
      if (headerParsed != other.headerParsed)
         return false;
      return source.equals(other.source);
   }

   public long getCreationTime()
   {
      return creationDate;
   }

   /**
    * Opens the data fork, or the whole source if the header was not parsed.
    */
   public InputStream openStream() throws IOException
   {
      // Without a parsed header the whole source is returned; otherwise the source is skipped to
      // dataOffset and limited to dataForkLength bytes.
      if (!headerParsed)
         return source.openStream();
      return new OffsetInputStream(source.openStream(), dataOffset,
            dataForkLength);
   }

   public long getTimestamp()
   {
      return modificationDate;
   }

   public Attributes getFactory()
   {
      return source.getAttributes();
   }

   public ResourceFork getFileInfo()
   {
      return resourceFork;
   }

   public long getLength()
   {
      if (!headerParsed)
         return source.getDataLength();
      return dataForkLength;
   }

   public int hashCode()
   {
      // Adding one when parsed keeps the hash consistent with equals, which also compares
      // headerParsed.
      int result = source.hashCode();
      if (headerParsed)
         result++;
      return result;
   }
}
