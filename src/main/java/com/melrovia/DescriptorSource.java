package com.melrovia;

import java.io.IOException;
import java.util.Vector;

/**
 * The directory hierarchy of an ISO 9660 or Joliet volume: its path tables and one extent per
 * directory, written as one section. Each directory extent holds its records, padded to whole
 * blocks, followed by the continuation area that subclasses may fill (getRecordSize).
 * Subclasses add system use data to the records through the hooks, as RockRidgeCatalog does.
 */
public class DescriptorSource implements Visitor {

	public static boolean debug = false;

	protected IsoImageWriter writer;
	protected WriteOptions descriptor;
	protected int blockSize;
	/**
	 * Per directory, in path table order: [0] the bytes of its records rounded up to whole blocks,
	 * [1] its first block. Filled by locateExtents once the image is allocated.
	 */
	protected long[][] sectionLocations;
	/**
	 * 1 stamps every record with the writer's start time; otherwise entries keep their own dates.
	 */
	protected int timestampMode;

	/** Name encoding of the volume, "ASCII" or "Unicode" */
	protected String encoding;
	NameResolver resolver;
	/** Directories in path table order; the root first, then level by level */
	Vector directories = new Vector();
	/** The sorted, renamed entries of each directory */
	Vector contents = new Vector();
	/** Index of each directory's parent */
	Vector parents = new Vector();
	/** Index of each directory's first subdirectory; the others follow it */
	Vector firstChildren = new Vector();
	/** System use bytes of each record of each directory: ".", "..", then the entries */
	long[][] systemUse;
	/** Bytes of each directory's continuation area, rounded up to whole blocks */
	long[] continuation;
	int pathTableSize;
	long pathTableBytes;
	FileSection section;

	public DescriptorSource(IsoImageWriter writer, WriteOptions options) {
		this.writer = writer;
		this.descriptor = options;
		this.blockSize = writer.sectorSize;
		this.timestampMode = writer.getCDInfo().getDateMode();
		this.encoding = options.name;
		// Joliet names are compared without case, as Windows reads them
		boolean unicode = encoding.equals("Unicode");
		resolver = new VersionedNameResolver(
				new Iso9660NameTranslator(encoding, options.interchangeLevel, options.relaxed),
				encoding, false, unicode, unicode);
	}

	public String toString() {
		return IsoImageWriter.volumeTypeName(descriptor.recordLength) + " Catalog";
	}

	/**
	 * Walks the volume's tree from the root, level by level, giving the entries of each directory
	 * their names on this volume and their order, and files their sections. The directory count
	 * goes into the descriptor's extentCount.
	 */
	protected void initialize() {
		BaseEntry root = descriptor.owner.getEntity(EntityURI.getRoot2(), descriptor.platform);
		directories.addElement(root);
		// The root is its own parent, index 0, which the path table writes as directory number 1.
		parents.addElement(new Integer(0));
		for (int i = 0; i < directories.size(); i++) {
			BaseEntry dir = (BaseEntry) directories.elementAt(i);
			// Subdirectories are appended in listing order as each directory is walked, so each
			// directory's subdirectories are contiguous from this index; visit counts through them
			// in the same order.
			firstChildren.addElement(new Integer(directories.size()));
			// a linked directory is not followed, so that no link leads the walk in a circle
			FsEntry[] entries = (dir instanceof Labeled) ? null
					: descriptor.owner.listEntries(dir.getUri(), descriptor.platform);
			if (entries == null) {
				entries = new FsEntry[0];
			}
			// Names and order must be final here: the record sizes and subdirectory numbering
			// below follow this array.
			resolver.resolve(entries);
			for (int j = 0; j < entries.length; j++) {
				if (debug) {
					System.out.println("DescriptorSource: " + getEntryPath(entries[j]) + " -> " + entries[j].getName());
				}
				if (entries[j] instanceof BaseEntry) {
					directories.addElement(entries[j]);
					parents.addElement(new Integer(i));
				} else if (entries[j] instanceof StreamEntity) {
					StreamEntity file = (StreamEntity) entries[j];
					writer.allocator.sectionForSize(file, file.getDataLength());
				}
			}
			contents.addElement(entries);
		}
		// The directory count; every directory, the root included, has one extent.
		descriptor.extentCount = directories.size();
	}

	/**
	 * Sizes the path tables and every directory extent, records that do not fit in what is left of
	 * a block starting the next one, and asks the allocator for the section holding them all.
	 */
	void createSection() {
		int count = directories.size();
		sectionLocations = new long[count][2];
		systemUse = new long[count][];
		continuation = new long[count];
		long total = 0;
		pathTableSize = 0;
		for (int i = 0; i < count; i++) {
			BaseEntry dir = (BaseEntry) directories.elementAt(i);
			FsEntry[] entries = (FsEntry[]) contents.elementAt(i);
			// Two extra records, "." and "..", come before the entries.
			systemUse[i] = new long[entries.length + 2];
			long offset = 0;
			for (int j = 0; j < entries.length + 2; j++) {
				// The record's base length is passed as the offset where its system use area
				// begins.
				int length = recordBase(token(i, j));
				systemUse[i][j] = addEntryLength(entry(i, j), token(i, j), length, i);
				// The same steps run again in visit, so both must agree on where every record
				// falls.
				offset = recordOffset(offset, length + systemUse[i][j]);
			}
			// Records of 34, 34 and 40 bytes take 108 bytes, rounded to one 2048-byte block.
			sectionLocations[i][0] = HfsAllocator.roundUp(offset, blockSize);
			continuation[i] = HfsAllocator.roundUp(getRecordSize(dir, i), blockSize);
			total += sectionLocations[i][0] + continuation[i];
			// The root's path table name is a single zero byte.
			int nameLength = (i == 0) ? 1 : encodedLength(dir.getName());
			// An 8-byte header, the name, then a pad byte to an even length: "A" takes 10 bytes,
			// "DOCS" 12.
			pathTableSize += 8 + nameLength + (nameLength % 2);
		}
		pathTableBytes = HfsAllocator.roundUp(pathTableSize, blockSize);
		// Two path tables, type L and type M, each rounded to whole blocks, precede the directory
		// extents.
		section = writer.allocator.sectionForSize(this, 2 * pathTableBytes + total);
	}

	/**
	 * Gives each directory its first block, once the section has been allocated.
	 */
	void locateExtents() {
		// Must run after the allocator has placed the section; the extents start after both path
		// tables.
		long block = section.getAllocation() + 2 * pathTableBytes / blockSize;
		for (int i = 0; i < sectionLocations.length; i++) {
			sectionLocations[i][1] = block;
			// Both sizes are whole blocks, so the division is exact.
			block += (sectionLocations[i][0] + continuation[i]) / blockSize;
		}
	}

	/**
	 * The offset after a record of the given length written at offset; a record never crosses a
	 * block boundary.
	 */
	private long recordOffset(long offset, long length) {
		// With 2048-byte blocks, a 60-byte record at offset 2000 would cross, so it moves to 2048
		// and the next offset is 2108.
		if ((offset % blockSize) + length > blockSize) {
			offset = HfsAllocator.roundUp(offset, blockSize);
		}
		return offset + length;
	}

	/** The name of record j of directory i */
	private String token(int i, int j) {
		if (j < 2) {
			return (j == 0) ? "." : "..";
		}
		return ((FsEntry[]) contents.elementAt(i))[j - 2].getName();
	}

	/** The entry of record j of directory i: the directory itself, its parent, then its entries */
	private FsEntry entry(int i, int j) {
		if (j < 2) {
			return (FsEntry) directories.elementAt((j == 0) ? i : ((Integer) parents.elementAt(i)).intValue());
		}
		return ((FsEntry[]) contents.elementAt(i))[j - 2];
	}

	/** Bytes of a directory record before its system use area */
	private int recordBase(String token) {
		int length = (token.equals(".") || token.equals("..")) ? 1 : encodedLength(token);
		// 33 fixed bytes plus the name, padded to an even length: "." takes 34, a 12-byte name 46.
		return 33 + length + ((length % 2 == 0) ? 1 : 0);
	}

	/** Size in bytes of the path table; written where the descriptors expect it */
	public int getEscapeSequences() {
		return pathTableSize;
	}

	/** First block of the type L path table */
	public int getBlockSize() {
		// Only valid once createSection has run and the section is allocated.
		return (int) section.getAllocation();
	}

	/** First block of the type M path table */
	public long getPathTableSize() {
		return section.getAllocation() + pathTableBytes / blockSize;
	}

	/**
	 * The 34-byte record of the root directory held in the volume descriptor.
	 */
	public void writeRootRecord(BinaryOutputWriter out) throws IOException {
		writeRecord(out, (FsEntry) directories.elementAt(0), ".", sectionLocations[0][1], sectionLocations[0][0], 0);
	}

	public void visit(BinaryOutputWriter out) throws IOException {
		// Type L first, then type M, matching the blocks getBlockSize and getPathTableSize report.
		writePathTable(out, true);
		writePathTable(out, false);
		for (int i = 0; i < directories.size(); i++) {
			FsEntry[] entries = (FsEntry[]) contents.elementAt(i);
			int child = ((Integer) firstChildren.elementAt(i)).intValue();
			long offset = 0;
			for (int j = 0; j < entries.length + 2; j++) {
				FsEntry entry = entry(i, j);
				int length = recordBase(token(i, j));
				long next = recordOffset(offset, length + systemUse[i][j]);
				// Zeros fill the rest of a block when the record would cross it, as recordOffset
				// decided in createSection.
				out.writeRepeatedBytes(0, next - length - systemUse[i][j] - offset);
				if (entry instanceof BaseEntry) {
					// child counts through this directory's subdirectories in the order initialize
					// appended them.
					int index = (j == 0) ? i : (j == 1) ? ((Integer) parents.elementAt(i)).intValue() : child++;
					writeRecord(out, entry, token(i, j), sectionLocations[index][1], sectionLocations[index][0],
							systemUse[i][j]);
				} else {
					StreamEntity file = (StreamEntity) entry;
					writeRecord(out, file, token(i, j), writer.allocator.sectionFor(file).getAllocation(),
							file.getDataLength(), systemUse[i][j]);
				}
				// length is the offset of the system use area within the record.
				writeEntryRecords(out, entry, token(i, j), length, i);
				offset = next;
			}
			out.writeRepeatedBytes(0, sectionLocations[i][0] - offset);
			// A subclass must not write more than the rounded continuation size it reported, or
			// the padding count goes negative.
			long used = writeCeEntries(out, 0, null);
			out.writeRepeatedBytes(0, continuation[i] - used);
		}
	}

	/**
	 * Writes one path table, little-endian (type L) or big-endian (type M), padded to whole
	 * blocks.
	 */
	protected void writePathTable(BinaryOutputWriter out, boolean littleEndian) throws IOException {
		for (int i = 0; i < directories.size(); i++) {
			String name = ((FsEntry) directories.elementAt(i)).getName();
			int nameLength = (i == 0) ? 1 : encodedLength(name);
			// Path table directory numbers start at 1, so index 0, the root, is written as 1.
			int parent = ((Integer) parents.elementAt(i)).intValue() + 1;
			out.writeByte(nameLength);
			// No extended attribute record.
			out.writeByte(0);
			if (littleEndian) {
				out.writeLongLE(sectionLocations[i][1]);
				out.writeShortLE(parent);
			} else {
				out.writeLongBE(sectionLocations[i][1]);
				out.writeShortBE(parent);
			}
			if (i == 0) {
				out.writeByte(0);
			} else {
				writeEncoded(out, name);
			}
			if (nameLength % 2 != 0) {
				out.writeByte(0);
			}
		}
		out.writeRepeatedBytes(0, pathTableBytes - pathTableSize);
	}

	/**
	 * Writes a directory record up to its system use area, whose length is given.
	 */
	protected void writeRecord(BinaryOutputWriter out, FsEntry entry, String token, long location, long length,
			long systemUseLength) throws IOException {
		boolean self = token.equals(".") || token.equals("..");
		int nameLength = self ? 1 : encodedLength(token);
		// Base length plus system use must fit in the one length byte, at most 255.
		out.writeByte((int) (recordBase(token) + systemUseLength));
		out.writeByte(0);
		// Location and length are stored in both byte orders, as ISO 9660 asks.
		out.writeLongBoth(location);
		out.writeLongBoth(length);
		out.writeTime((timestampMode == 1) ? writer.startTime : entry.getTimestamp());
		// Flag 2 marks a directory; files get no flags.
		out.writeByte((entry instanceof BaseEntry) ? 2 : 0);
		// No file unit size and no interleave gap.
		out.writeByte(0);
		out.writeByte(0);
		// Volume sequence number 1 in both byte orders.
		out.writeShortBoth(1);
		out.writeByte(nameLength);
		if (self) {
			// ISO 9660 names "." as byte 0 and ".." as byte 1.
			out.writeByte(token.equals(".") ? 0 : 1);
		} else {
			writeEncoded(out, token);
		}
		if (nameLength % 2 == 0) {
			out.writeByte(0);
		}
	}

	/** The entry's name on its source; subclasses escape it. */
	protected String getEntryPath(FsEntry entry) {
		return entry.getPath();
	}

	/**
	 * Bytes of continuation area a directory needs after its records; none here.
	 */
	protected long getRecordSize(BaseEntry dir, int section) {
		return 0;
	}

	/**
	 * System use bytes of one record whose system use area starts at offset; none here.
	 */
	protected long addEntryLength(FsEntry entry, String token, long offset, int section) {
		return 0;
	}

	/**
	 * Writes the system use area of one record; nothing here.
	 */
	protected void writeEntryRecords(BinaryOutputWriter out, FsEntry entry, String token, int offset, int section)
			throws IOException {
	}

	/**
	 * Writes a directory's continuation area after its records and returns the offset past it;
	 * nothing here.
	 */
	protected long writeCeEntries(BinaryOutputWriter out, long offset, ContinuationEntry ce) throws IOException {
		return offset;
	}

	protected int encodedLength(String text) {
		return BinaryOutputWriter.encodedLength(text, encoding);
	}

	protected void writeEncoded(BinaryOutputWriter out, String text) throws IOException {
		out.writeString(text, encoding);
	}
}
