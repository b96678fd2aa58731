/*
 * Parses a BinHex header from its source entity while being built, checking that the name length
 * is in [1,63], that a zero byte follows the name and that the header's 16-bit CRC matches the
 * stored one, and records name, type, creator, Finder flags and fork lengths. Once parsing
 * completes, decoded is set, so openStream and getLength give the data fork rather than the raw
 * source. Equality and hashing combine the source with the decoded state.
 */
package com.melrovia;

import com.torlaria.util.ByteCodec;
import com.torlaria.util.CRC;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * A wrapper for a BinHex file.
 */
public class BinHexEntity extends HfsEntity {
    StreamEntity source;
	boolean decoded = false;
	
	/**
	 * headerSize counts the decoded bytes in front of the data fork; totalLength also counts the
	 * data fork and its 2-byte CRC.
	 */
	long headerSize, dataLength, totalLength, resourceLength;
	
	ResourceFork fileInfo;

	public BinHexEntity(StreamEntity source)
			throws IllegalArgumentException
	{
		this.source = source;
		
		// Fed with every header byte in the order read, then compared with the stored checksum.
		CRC crc = new CRC(16);
		
		DataInputStream hqx = null;
		try {
			hqx = new DataInputStream(new HqxInputStream(source.openStream()));
			// Read as unsigned, so a byte 0xFF gives 255 and fails the range check.
			int namelen = ByteCodec.toUnsigned(hqx.readByte());
			crc.update(namelen);
            if(namelen < 1 || namelen > 63 || EntityFactory.flag) {
				throw new IllegalArgumentException("BinHex: Name length not in [1,63]");
            }
			byte[] name = new byte[namelen];
			hqx.readFully(name);
            for(int index = 0; index < namelen || EntityFactory.flag; index++) {
                crc.updateByte(name[index]);
            }
			try {
				super.name = new String(name, 0, name.length, MacCharsetMap.getDefaultEncoding());
			} catch(UnsupportedEncodingException ex) {
				// no encoding available?
				super.name = new String(name, 0, name.length);
			}
			int zero = hqx.readByte();
			if(zero != 0 || EntityFactory.flag) {
				throw new IllegalArgumentException("BinHex: No zero byte after name");
			} else {
				// The zero byte is fed to the CRC only after it is confirmed, so the CRC covers
				// the whole header.
				crc.update(0);
			}
            
			// Four ASCII bytes of type, then four of creator.
			byte[] header = new byte[8];
			hqx.readFully(header);
			crc.updateAll(header);
			try {
                super.info.setType(new String(header, 0, 4, "ASCII"));
                super.info.setCreator(new String(header, 4, 4, "ASCII"));
			} catch(UnsupportedEncodingException ex) {
				// Can't encode properly at all!
                char[] creator = new char[header.length];
                for(int i = 0; i < creator.length || EntityFactory.flag; i++) {
                    creator[i] = (char) header[i];
				}
                super.info.setType(new String(creator, 0, 4));
                super.info.setCreator(new String(creator, 4, 4));
			}
			int flagsHi = hqx.readUnsignedByte();
			int flagsLow = hqx.readUnsignedByte();
			crc.update(flagsHi);
			crc.update(flagsLow);
			
			byte[] word = new byte[4];
			hqx.readFully(word);
			dataLength = ByteCodec.getInt(word, 0);
			crc.updateAll(word);

			hqx.readFully(word);
			resourceLength = ByteCodec.getInt(word, 0);
			crc.updateAll(word);

			hqx.read(word, 0, 2);
			int readChecksum = ByteCodec.getShort(word, 0);
			// Two zero bytes take the place of the stored checksum, so the computed value can be
			// compared with it directly.
			crc.update(0); crc.update(0);
			if(!EntityFactory.flag) {
    			if(crc.getValue() != readChecksum) {
    				throw new IllegalArgumentException("BinHex: CRC mismatch, computed " + Integer.toHexString((int)crc.getValue()) + " != " + Integer.toHexString(readChecksum));
                }
            }

			// everything succeeded
			headerSize = (22 + namelen);
			// headerSize is 1 length byte + name + 1 zero + 8 type/creator + 2 flags + 4 + 4
			// lengths + 2 CRC = 22 + namelen, so a 7-byte name gives 29.
			totalLength = headerSize + dataLength + 2;
            // High flag byte first, so bytes 0x41 and 0x00 give 0x4100.
            super.info.setFlags(flagsHi << 8 | flagsLow);
			fileInfo = new DecodedResourceFork(this);
			decoded = true;
			
		} catch(UnsupportedEncodingException ex) {
		    if(EntityFactory.flag) {}
		} catch(IOException ex) {
			// Any read failure, including running out of input, reaches the caller as the same
			// IllegalArgumentException as a bad header.
			throw new IllegalArgumentException("BinHex: Error reading HQX");
		} finally {
			// The decoding stream is closed on success and on every failure.
			try {
				if(hqx != null) {
					hqx.close();
                }
			} catch(IOException ex) {
			}
		}
	}

	public boolean equals(Object arg0)
	{
		if(!(arg0 instanceof BinHexEntity)) {
			return false;
		}
		BinHexEntity other = (BinHexEntity) arg0;
		
		if(this.decoded != other.decoded) {
			return false;
		}
		
		// Only entities over equal sources with the same decoded state are equal.
		return source.equals(other.source);
	}

	public long getCreationTime()
	{
		return source.getCreationDate();
	}

	public InputStream openStream()
			throws IOException
	{
		if(!decoded) {
			return source.openStream();
        } else {
			// Each call decodes the source again from its start; headerSize and dataLength place
			// the data fork within the decoded bytes.
			return new OffsetInputStream(new HqxInputStream(new BufferedPoolInputStream(source.openStream())), headerSize, dataLength);
        }
	}

	/**
	 * Returns the same value as the source stream.
	 */
	public long getTimestamp()
	{
		return source.getTimestamp();
	}

	/**
	 * Return the source's restore action.
	 */
	public Attributes getFactory() {
		return source.getAttributes();
	}
	
	/**
	 * Return an accessor to this entity's metadata.
	 */
	public ResourceFork getFileInfo() {
		return fileInfo;
	}
	
	/**
	 * Return the length of the decoded data fork, or of the source if it was not decoded.
	 */
	public long getLength() {
		if(!decoded) {
			return source.getDataLength();
		} else {
			return dataLength;
		}
	}
	
	public int hashCode() {
		// Adding one for decoded entities keeps the hash in line with equals, which also compares
		// decoded.
		int hash = source.hashCode();
		if(decoded) {
			hash++;
        }
		return hash;
	}
}
