/*
 * Builds one HFS catalog leaf record for a file, directory or thread entry and writes it
 * big-endian. keyKind picks the body: 0 is a file record, 1 a directory record and 2 a thread
 * record. writeRecord writes the key, pads it, writes the body and returns the bytes written.
 * recordSize gives a fixed bound on that size.
 */
package com.melrovia;

import com.torlaria.fs.HFSDInfo;

import java.io.IOException;

final class LeafRecord {

	public LeafRecord(HfsCatalog catalog,
					  int kind,
					  int parentId,
					  int cnid,
					  FsEntry entry)
	{
		this.catalog = catalog;
		this.fork = null;
		this.keyKind = kind;
		this.parentId = parentId;
		this.entry = entry;
		this.cnid = cnid;
		// fork is set only for StreamEntity entries, and the file body (keyKind 0) reads it, so
		// file records need a stream entity.
		if ( entry instanceof StreamEntity)
			fork = catalog.allocator.sectionFor((StreamEntity)entry);
		// The volume root takes the volume name from the CD info, cut to 27 characters; other
		// entries keep at most 31.
		if (entry.getDisplayUri().isRoot())
		{
			name = catalog.image.cdInfo.getVolumeName();
			if (name.length() > 27)
				name = name.substring(0, 27);
		} else
		{
			name = entry.getName();
			if (name.length() > 31)
				name = name.substring(0, 31);
		}
		// thread records are keyed by the entry's own id and an empty name
		if (kind == 2)
		{
			nodeId = cnid;
			encodedName = "";
		} else
		{
			nodeId = parentId;
			encodedName = name;
		}
	}


	/**
	 * Each size is the longest key (7 bytes plus a 31-character name) plus the body that
	 * writeRecord adds, plus 2: 38+102+2=142, 38+70+2=110, 38+46+2=86. An unknown kind gives 0.
	 */
	public int recordSize()
	{
		switch (keyKind)
		{
		case 0:
			return 142;

		case 1:
			return 110;

		case 2:
			return 86;
		}
		return 0;
	}

	public String toString()
	{
		return (new StringBuffer("LeafRecord: p=")).append(parentId).append(", cnid=").append(cnid).append(", name=").append(name).toString();
	}

	public int writeRecord(BinaryOutputWriter out)
		throws IOException
	{
		int bytes = 0;
		int nameLength = encodedName.length();
		// the key takes 7 + nameLength bytes and is padded to an even length
		boolean pad = (
				encodedName.length() % 2 == 0);
		// The key length byte excludes itself and the pad: 6 plus the name length. For "Docs" it
		// is 10, the key takes 11 bytes and is padded to 12; a thread key with an empty name pads
		// from 7 to 8.
		out.writeByte(6 + encodedName.length());
		out.writeByte(0);
		out.writeIntBE(nodeId);
		out.writeByte((byte)nameLength);
		out.writeEncoded(encodedName, catalog.header.encodingName, nameLength);
		bytes += 7 + nameLength;
		if (pad)
		{
			bytes++;
			out.writeByte(0);
		}
		switch (keyKind)
		{
		case 0:
			FileInfoEntity fileEntity = null;
			int s1 = 0;
			// The data size comes from fork.getOffset(). A zero size leaves the start block s1 at
			// 0 without asking the allocator for a block index.
			long fileSize = fork.getOffset();
			if (fileSize != 0L)
				s1 = catalog.image.allocator.blockIndex(fork.getAllocation());
			// The desktop database is given four allocation blocks, whatever its section holds.
			if (entry.equals(catalog.desktopDb))
				fileSize = catalog.image.allocator.hfsAllocationBytes * 4;
			long filePhysicalSize = fileSize;
			// The physical size rounds up to whole allocation blocks: 5000 bytes with 2048-byte
			// blocks adds 1144, giving 6144.
			if (filePhysicalSize % (long)catalog.image.allocator.hfsAllocationBytes != 0L)
				filePhysicalSize += catalog.image.allocator.hfsAllocationBytes - filePhysicalSize % (long)catalog.image.allocator.hfsAllocationBytes;
			long rsrcSize = 0L;
			int s2 = 0;
			ResourceFork fork2 = null;
			// Only FileInfoEntity entries carry a resource fork, and its start block is looked up
			// only when its length is nonzero.
			if (entry instanceof FileInfoEntity)
			{
				fileEntity = (FileInfoEntity)entry;
				fork2 = fileEntity.getKind();
				if (fork2 != null)
				{
					rsrcSize = fork2.getLength();
					if (rsrcSize != 0L)
						s2 = catalog.image.allocator.blockIndex(catalog.allocator.sectionFor(fork2).getAllocation());
				}
			}
			long rsrcPhysicalSize = rsrcSize;
			if (rsrcPhysicalSize % (long)catalog.image.allocator.hfsAllocationBytes != 0L)
				rsrcPhysicalSize += catalog.image.allocator.hfsAllocationBytes - rsrcPhysicalSize % (long)catalog.image.allocator.hfsAllocationBytes;
			out.writeByte(2);
			out.writeByte(0);
			out.writeByte(0);
			out.writeByte(0);
			if (fileEntity != null)
			{
				// four characters each, padded with spaces
				String new31 = fileEntity.getTitle();
				int i;
				for (i = 0; i < 4 && i < new31.length(); i++)
					out.write(new31.charAt(i));

				for (; i < 4; i++)
					out.write(32);

				String type = fileEntity.getName2();
				for (i = 0; i < 4 && i < type.length(); i++)
					out.write(type.charAt(i));

				for (; i < 4; i++)
					out.write(32);

				// Bits 0x101 are cleared from the stored flags; 0x4000 is set for icon files and
				// hidden entries.
				int flags2 = fileEntity.getSize2() & ~0x101;
				if (name.equalsIgnoreCase("icon\r"))
					flags2 |= 0x4000;
				if (entry.isHidden())
					flags2 |= 0x4000;
				out.writeShortBE(flags2);
				out.writeShortBE(fileEntity.getDepth());
				out.writeShortBE(fileEntity.getRank());
				out.writeShortBE(fileEntity.getOffset());
			} else
			{
				// Without Finder data, the 16 bytes are zero apart from the invisible bit 0x4000
				// for hidden entries.
				out.writeRepeated(0, 8);
				int flags2 = 0;
				if (entry.isHidden())
					flags2 |= 0x4000;
				out.writeShortBE(flags2);
				out.writeRepeated(0, 6);
			}
			out.writeIntBE(cnid);
			out.writeShortBE(0);
			out.writeLongBE(fileSize);
			out.writeLongBE(filePhysicalSize);
			out.writeShortBE(0);
			out.writeLongBE(rsrcSize);
			out.writeLongBE(rsrcPhysicalSize);
			// When catalog.blockSize is 1, volumeSize fills both date slots; otherwise the
			// creation and modification times go through toHfsDate. The directory body follows the
			// same rule.
			switch (catalog.blockSize)
			{
			case 1:
				out.writeLongBE(catalog.volumeSize);
				out.writeLongBE(catalog.volumeSize);
				break;

			default:
				out.writeLongBE(IsoImageWriter.toHfsDate(entry.getCreationDate()));
				out.writeLongBE(IsoImageWriter.toHfsDate(entry.getTimestamp()));
				break;
			}
			out.writeIntBE(0);
			if (fileEntity != null)
			{
				out.writeShortBE(0);
				out.writeRepeated(0, 6);
				out.writeByte(fileEntity.getFlag());
				out.writeByte(fileEntity.getStatus());
				out.writeShortBE(0);
				out.writeIntBE(0);
			} else
			{
				out.writeRepeated(0, 16);
			}
			// A zero clump size comes first. Then the data extent record: one extent of s1 and a
			// block count, then two empty extents. The resource record is built the same way. For
			// example, 5000 bytes in 2048-byte blocks count ceil(2.44) = 3.
			out.writeShortBE(0);
			out.writeShortBE(s1);
			out.writeShortBE((int)Math.ceil((double)fileSize / (double)catalog.allocator.hfsAllocationBytes));
			out.writeRepeated(0, 8);
			out.writeShortBE(s2);
			out.writeShortBE((int)Math.ceil((double)rsrcSize / (double)catalog.allocator.hfsAllocationBytes));
			out.writeRepeated(0, 8);
			out.writeRepeated(0, 4);
			bytes += 102;
			break;

		case 1:
			// Directory body: type 1, a reserved byte, zero flags, then the number of entries the
			// factory lists under this directory.
			out.writeByte(1);
			out.writeByte(0);
			out.writeShortBE(0);
			int obj = catalog.factory.countEntries(entry.getUri(), catalog.context);
			if (entry.getDisplayUri().isRoot())
			{
				if (((DirectoryEntry)catalog.header).finished)
					obj += 3;
			}
			out.writeShortBE(obj);
			out.writeIntBE(cnid);
			switch (catalog.blockSize)
			{
			case 1:
				out.writeLongBE(catalog.volumeSize);
				out.writeLongBE(catalog.volumeSize);
				break;

			default:
				out.writeLongBE(IsoImageWriter.toHfsDate(entry.getCreationDate()));
				out.writeLongBE(IsoImageWriter.toHfsDate(entry.getTimestamp()));
				break;
			}
			out.writeIntBE(0);
			HFSDInfo fds = null;
			// Entries that are not HFS entries, other than the root, get zeroed Finder info apart
			// from the invisible flag.
			if (!(entry instanceof HfsEntry) && !entry.getDisplayUri().isRoot())
			{
				out.writeRepeated(0, 8);
				int f = 0;
				if (entry.isHidden())
					f |= 0x4000;
				out.writeShortBE(f);
				out.writeRepeated(0, 6);
				out.writeRepeated(0, 16);
			} else
			{
				// The root takes its Finder data from the CD info; other HFS entries use their own
				// Finder info.
				if (entry.getDisplayUri().isRoot())
				{
					fds = catalog.image.cdInfo.getHfsInfo();
				} else
				{
					HfsEntry fsEntry = (HfsEntry)entry;
					fds = fsEntry.getFinderInfo();
				}
				int f = fds.getFlags();
				if (entry.isHidden())
					f |= 0x4000;
				// The root gets 0x400 if any child is named "Icon" plus a carriage return,
				// compared ignoring case. The loop stops at the first match.
				if (entry.getDisplayUri().isRoot())
				{
					FsEntry childs[] = catalog.factory.listEntries(entry.getUri(), catalog.context);
					if (childs != null)
					{
						for (int i = 0; i < childs.length; i++)
						{
							boolean iconFlag = childs[i].getName().equalsIgnoreCase("Icon\r");
							if (!iconFlag)
								continue;
							f |= 0x400;
							break;
						}

					}
				}
				// Both branches write 32 bytes of Finder data: rectangle, flags, location and
				// view, then scroll position, open chain, script, extended flags and zero fields.
				out.writeShortBE(fds.getRTop());
				out.writeShortBE(fds.getRLeft());
				out.writeShortBE(fds.getRBottom());
				out.writeShortBE(fds.getRRight());
				out.writeShortBE(f);
				out.writeShortBE(fds.getLocVertical());
				out.writeShortBE(fds.getLocHorizontal());
				out.writeShortBE(fds.getView());
				out.writeShortBE(fds.getPScrollVertical());
				out.writeShortBE(fds.getPScrollHorizontal());
				out.writeIntBE(fds.getOpenChain());
				out.writeByte(fds.getScript());
				out.writeByte(fds.getXflags());
				out.writeShortBE(0);
				out.writeIntBE(0);
			}
			out.writeRepeated(0, 16);
			bytes += 70;
			break;

		case 2:
			// Thread body: type 3, nine reserved bytes, the parent id, then the name as a length
			// byte and its characters zero-filled to 31, 46 bytes in all. Names never exceed 31,
			// so the fill is never negative.
			out.writeByte(3);
			out.writeByte(0);
			out.writeRepeated(0, 8);
			out.writeIntBE(parentId);
			out.writeByte(name.length());
			out.writeEncoded(name, catalog.header.encodingName, name.length());
			out.writeRepeated(0, 31 - name.length());
			bytes += 46;
			break;
		}
		return bytes;
	}

	private final HfsCatalog catalog;
	int keyKind;
	int parentId;
	FsEntry entry;
	String name;
	int cnid;
	int nodeId;
	String encodedName;
	FileSection fork;
}
