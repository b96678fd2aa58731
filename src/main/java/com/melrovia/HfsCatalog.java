/*
 * Sizes and writes the catalog B-tree of an HFS volume inside an ISO image, in 512-byte nodes. The
 * constructor counts files and folders from the volume's directory entry and derives the leaf,
 * index and map node counts. It reserves one section of totalNodes * 512 bytes from the allocator,
 * with this object as its Visitor, and may create three Desktop file entities. visit then writes
 * the header node and walks the directory tree breadth-first into leaf nodes. It builds index
 * levels until one node remains, then writes the map nodes, relying on the counts the constructor
 * stored.
 */
package com.melrovia;

import java.io.IOException;
import java.util.Vector;

/**
 * The catalog B-tree of an Apple HFS volume.
 */
public class HfsCatalog
implements Visitor,
Marker {

	public static final int SIZE_32K = 0x00008000;
	public static final int SIZE_16K = 0x00004000;
	public static final int SIZE_8K = 0x00002000;
	public static final int SIZE_4K = 0x00001000;
	public static final int SIZE_2K = 0x00000800;
	public static final int SIZE_1K = 0x00000400;
	public static final int SIZE_256 = 0x00000100;
	public static final int SIZE_128 = 0x00000080;
	public static final int SIZE_64 = 0x00000040;
	public static final int SIZE_32 = 0x00000020;
	public static final int SIZE_16 = 0x00000010;
	public static final int HEADER_SIZE = 14;
	public static final int ONE = 1;
	/**
	 * Records per leaf node handed to CatalogNodeBuffer; the constructor's leaf count divides the
	 * record total by the same 3.
	 */
	final static int ENTRY_SPAN = 3;
	private static final byte[] template;
	private static final int MASK_48K = 0x0000C000;
	public static boolean debug;


	static {
		// Fixed 321-byte table built once; getTemplate returns this shared array itself, so any
		// change a caller makes is seen by every later caller.
		byte[] bytes = new byte[321];
		bytes[2] = 1;
		bytes[6] = 1;
		bytes[7] = 15;
		bytes[11] = 15;
		bytes[15] = 50;
		bytes[48] = 7;
		bytes[49] = 68;
		bytes[50] = 101;
		bytes[51] = 115;
		bytes[52] = 107;
		bytes[53] = 116;
		bytes[54] = 111;
		bytes[55] = 112;
		bytes[56] = 117;
		bytes[57] = 105;
		bytes[58] = 100;
		bytes[59] = 101;
		bytes[60] = 110;
		bytes[61] = 101;
		bytes[62] = 116;
		bytes[63] = 32;
		bytes[64] = 78;
		bytes[65] = 66;
		bytes[66] = 111;
		bytes[67] = 32;
		bytes[68] = 67;
		bytes[69] = 77;
		bytes[70] = 77;
		bytes[71] = 116;
		bytes[72] = 111;
		bytes[73] = 110;
		bytes[74] = 115;
		bytes[75] = 105;
		bytes[76] = 108;
		bytes[77] = 101;
		bytes[78] = 101;
		bytes[79] = 115;
		bytes[114] = -78;
		bytes[115] = 66;
		bytes[116] = 56;
		bytes[117] = -110;
		bytes[124] = 1;
		bytes[125] = 30;
		bytes[259] = 11;
		bytes[260] = 10;
		bytes[261] = 70;
		bytes[262] = 105;
		bytes[263] = 110;
		bytes[264] = 100;
		bytes[265] = 101;
		bytes[266] = 114;
		bytes[267] = 32;
		bytes[268] = 49;
		bytes[269] = 46;
		bytes[270] = 48;
		bytes[273] = 1;
		bytes[277] = 1;
		bytes[278] = 15;
		bytes[282] = 15;
		bytes[286] = 50;
		bytes[287] = 4;
		bytes[288] = -26;
		bytes[289] = -95;
		bytes[290] = -8;
		bytes[291] = 33;
		bytes[292] = 14;
		bytes[296] = 28;
		bytes[298] = 50;
		bytes[301] = 83;
		bytes[302] = 84;
		bytes[303] = 82;
		bytes[304] = 32;
		bytes[308] = 10;
		bytes[311] = -1;
		bytes[312] = -1;
		bytes[313] = 4;
		bytes[318] = 70;
		bytes[319] = -54;
		bytes[320] = 104;
		template = bytes;
		debug = false;
	}

	static byte[] getTemplate() {
		return template;
	}

	/**
	 * Static bridges that let node buffers reach a given catalog's private node writers; they only
	 * forward their arguments.
	 */
	static void writeLeafNode(HfsCatalog catalog, BinaryOutputWriter out,
			int flink,
			int blink,
			Vector records)
	throws IOException {
		catalog.writeLeafNodeRecords(out, flink, blink, records);
	}

	static void writeIndexNode(HfsCatalog catalog, BinaryOutputWriter out,
			int flink,
			int blink,
			int level,
			Vector records)
	throws IOException {
		catalog.writeIndexNodeRecords(out, flink, blink, level, records);
	}

	/**
	 * treeNodeCount counts leaf and index nodes only; totalNodes later adds the header node and
	 * any map nodes, and levelCounts holds one node count per level starting with the leaves.
	 */
	int treeNodeCount;
	Vector levelCounts;
	int mapNodeCount;
	int leafNodeCount;
	int unusedCount;
	int level;
	int firstLeafNode;
	int totalRecords;
	int mapStart;
	int leafStart;
	int totalNodes;
	IsoImageWriter image;
	MacCharsetMap header;
	EntityFactory factory;
	PlatformContext context;
	HfsAllocator allocator;
	FileSection block;

	FileInfoEntity desktopFolder;
	FileInfoEntity desktopDb;
	FileInfoEntity desktopDf;

	public HfsCatalog(IsoImageWriter image) {
		// The incoming EntityFactory.flag is saved here; at the end of the constructor, when
		// FsEntry.debug is set, the flag becomes its negation.
		boolean inLoop = EntityFactory.flag;
		blockSize = 0;
		levelCounts = new Vector();
		level = 0;
		firstLeafNode = 1;
		totalRecords = 0;
		mapStart = 0;
		leafStart = 0;
		totalNodes = 0;
		if (image == null) {
			throw new IllegalArgumentException("Image cannot be null");
		}
		header = (MacCharsetMap) image.getVolume(2);
		this.image = image;
		factory = ((DirectoryEntry) header).owner;
		context = ((DirectoryEntry) header).platform;
		allocator = image.allocator;
		blockSize = image.getCDInfo().getDateMode();
		volumeSize = IsoImageWriter.toHfsDate(image.startTime);

		image.notifyProgress(((DirectoryEntry) header).recordLength, 0L, 1L, 0L);

		if (debug) System.out.println("Calculating space for Mac HFS catalog...");
		// room for the three Desktop files
		if (((DirectoryEntry) header).finished) {
			((DirectoryEntry) header).extentSize += 3;
		}
		int fileCount = ((DirectoryEntry) header).extentSize;
		int folderCount = ((DirectoryEntry) header).extentCount;
		if (debug) System.out.println("  " + fileCount + " files, " + folderCount + " directories");
		// A file yields one record and a folder two: one in its parent's listing and one written
		// when it is dequeued in visit. For example, 10 files and 4 folders give 18 records.
		totalRecords = fileCount + 2 * folderCount;
		// Rounds up, so 18 records need 6 leaf nodes and 19 need 7; zero records give zero leaf
		// nodes.
		leafNodeCount = (int) Math.ceil(totalRecords / 3.0);
		if (debug) System.out.println("  " + leafNodeCount + " leaf nodes");
		totalNodes = leafNodeCount;
		int levelCount = leafNodeCount;
		level = 1;
		// Each pass stores one level's count and computes the level above it, stopping at a single
		// root. For example, 6 leaves give levelCounts [6, 1], level 2 and 7 tree nodes; with 0
		// leaves the loop is skipped and levelCounts is [0].
		while (levelCount > 1) {
			levelCounts.addElement(new Integer(levelCount));
			if (debug) {
				System.out.println("  " + levelCount + " nodes at level " + level);
			}
			level++;
			levelCount = computeNodeCount(levelCount);
			totalNodes += levelCount;
		}
		levelCounts.addElement(new Integer(levelCount));
		if (debug) {
			System.out.println("  " + levelCount + " nodes at level " + level);
		}
		treeNodeCount = totalNodes;
		if (debug) {
			System.out.println("  " + treeNodeCount + " tree nodes");
		}
		// One more node for the header node.
		totalNodes++;
		mapNodeCount = 0;
		// add map nodes until the bitmaps cover every node
		while (totalNodes > 2048 + 3952 * mapNodeCount) {
			mapNodeCount++;
			totalNodes++;
		}
		if (debug) {
			System.out.println("  " + mapNodeCount + " map nodes");
			System.out.println("  " + totalNodes
					+ " total nodes, " + totalNodes * 512 + " bytes");
		}
		firstLeafNode = treeNodeCount;
		mapStart = 1;
		leafStart = leafNodeCount;
		// The byte size is the node count times 512, so 7 nodes reserve 3584 bytes.
		block = allocator.sectionForSize((Visitor) this, (long) (totalNodes * 512));
		if (((DirectoryEntry) header).finished) {
			// Only when the finished flag is set: each Desktop entity gets one section for its
			// data and one for its kind. visit later places them first in the root listing.
			desktopFolder = new FileInfoEntity(
					new EntityURI("\ue001Desktop"),
					new FinderInfoEntry(this));
			allocator.sectionForSize(desktopFolder, desktopFolder.getDataLength());
			allocator.sectionForSize(desktopFolder.getKind(), desktopFolder.getKind().getLength());
			desktopDb = new FileInfoEntity(
					new EntityURI("\ue001Desktop DB"),
					new ExtentsBTreeEntry(this));
			allocator.sectionForSize(desktopDb, desktopDb.getDataLength());
			allocator.sectionForSize(desktopDb.getKind(), desktopDb.getKind().getLength());
			desktopDf = new FileInfoEntity(
					new EntityURI("\ue001Desktop DF"),
					new CatalogBTreeEntry(this));
			allocator.sectionForSize(desktopDf, desktopDf.getDataLength());
			allocator.sectionForSize(desktopDf.getKind(), desktopDf.getKind().getLength());
		}
		// Same progress call as at the start, except the last argument is now 1 instead of 0.
		image.notifyProgress(
				((DirectoryEntry) header).recordLength,
				0L,
				1L,
				1L);
		if (FsEntry.debug) {
			EntityFactory.flag = !inLoop;
		}
	}

	/**
	 * Number of nodes needed for the next level up, using the span
	 * between 5 and 9 that leaves the least slack.
	 */
	private int computeNodeCount(int remaining) {
		// Up to 8 nodes fit under one parent. Otherwise the loop picks the span from 5 to 9
		// needing the fewest padding slots, and ties go to the larger span because of <=. For 20
		// nodes the padding is 0, 4, 1, 4, 7, so span 5 gives 4 nodes. For 18 it is 2, 0, 3, 6, 0,
		// so span 9 gives 2 nodes.
		if (remaining <= 8) {
			return 1;
		}
		int minlength = Integer.MAX_VALUE;
		int minspan = 9;
		for (int span = 5; span <= 9; span++) {
			int x = remaining % span;
			if (x != 0) {
				x = span - x;
			}
			if (x <= minlength) {
				minlength = x;
				minspan = span;
			}
		}
		return (int) Math.ceil((double) remaining / minspan);
	}
	protected int blockSize;
	protected long volumeSize;


	public String toString() {
		return "HFS Catalog";
	}


	public void visit(BinaryOutputWriter out)
	throws IOException {
		if (out == null) {
			throw new IllegalArgumentException("Must have a valid OutputStream");
		}
		if (debug) {
			System.out.println("Writing Mac HFS catalog...");
		}
		// Starts at 16 and is pre-incremented for every child, so children get IDs 17, 18 and so
		// on. A folder's ID then becomes the parent ID of its own children's records.
		int nodeLevelAllowance = 16;
		// The header node's forward link is the first map node, which follows the tree nodes;
		// without map nodes it is 0.
		if (mapNodeCount != 0) {
			out.writeIntBE(treeNodeCount + 1);
		} else {
			out.writeIntBE(0);
		}
		out.writeIntBE(0);
		// Header node descriptor: type 1, level 0, three records.
		out.writeOctet(1);
		out.writeOctet(0);
		out.writeShortBE(3);
		out.writeShortBE(0);
		out.writeShortBE(level);
		out.writeIntBE(firstLeafNode);
		out.writeIntBE(totalRecords);
		out.writeIntBE(mapStart);
		out.writeIntBE(leafStart);
		// Node size 512 and maximum key length 37 in the header record.
		out.writeShortBE(512);
		out.writeShortBE(37);
		// The block offset is rounded up to the allocation size and expressed in 512-byte units.
		// The free count is that figure minus totalNodes.
		int size = (int) (HfsAllocator.roundUp(block.getOffset(), image.allocator.hfsAllocationBytes) / 512L);
		out.writeIntBE(size);
		out.writeIntBE(size - totalNodes);
		out.writeRepeated(0, 76);
		out.writeRepeated(0, 128);
		// Third header record: a 256-byte bitmap marking the first totalNodes nodes.
		MasterDirectoryBlock.writeAllocationBitmap(out, 256, totalNodes);
		// Offset table read from the node's end: free space at 504, then records at 248, 120 and
		// 14.
		out.writeShortBE(504);
		out.writeShortBE(248);
		out.writeShortBE(120);
		out.writeShortBE(14);
		NameResolver nr = new Iso9660NameResolver(header.encodingName);
		Vector stack = new Vector();
		NodeBuffer tw = new CatalogNodeBuffer(this, out, 1, leafNodeCount, ENTRY_SPAN);
		BaseEntry rootEntry = factory.getEntity(EntityURI.getRoot2(), context);
		// The root is queued with start 1 and count 2, and first gets a type 1 record with parent
		// 1 and ID 2.
		stack.addElement(new Span(1, 2, rootEntry));
		tw.add(new LeafRecord(this, 1, 1, 2, rootEntry));

		// breadth-first walk of the directory tree into leaf records
		while (stack.size() > 0) {
			if (Thread.interrupted()) {
				return;
			}
			Span span = (Span) stack.firstElement();
			stack.removeElementAt(0);
			// Entries that RootEntity does not report as unmarked are skipped without any record.
			if (!RootEntity.isUnmarked(span.node)) {
				continue;
			}
			FsEntry[] child = factory.listEntries(span.node.getUri(), context);
			// The three Desktop entities are placed at indices 0 to 2 of the root's listing, ahead
			// of its real children, and a null listing becomes just these three.
			if (span.node.getDisplayUri().isRoot() && ((DirectoryEntry) header).finished) {
				if (child == null) {
					child = new FsEntry[3];
				} else {
					FsEntry[] t = new FsEntry[child.length + 3];
					System.arraycopy(child, 0, t, 3, child.length);
					child = t;
				}
				child[0] = desktopFolder;
				child[1] = desktopDb;
				child[2] = desktopDf;
			}
			// The dequeued folder's own type 2 record is written before its children's records.
			tw.add(new LeafRecord(this, 2, span.start, span.count, span.node));
			if (child != null) {
				// Names are resolved over the whole listing before any child record is built.
				nr.resolve(child);
				for (int x = 0; x < child.length; x++) {
					if (Thread.interrupted()) {
						return;
					}
					LeafRecord rec;
					// BaseEntry children are folders: they get a type 1 record and are queued for
					// their own pass. Any other child gets a type 0 record and is not queued.
					if (child[x] instanceof BaseEntry) {
						rec = new LeafRecord(this, 1, span.count,
								++nodeLevelAllowance,
								child[x]);
						stack.addElement(new Span(span.count, nodeLevelAllowance,
								(BaseEntry) child[x]));
					} else {
						rec = new LeafRecord(this, 0, span.count,
								++nodeLevelAllowance,
								child[x]);
					}
					tw.add(rec);
				}
			}
		}

		// Flush writes the last, partly filled leaf node; getNodeCount then gives the next node
		// number to write.
		tw.flush();
		int map = tw.getNodeCount();
		int levelSpanIndex = 1;
		Vector thisLevel = tw.getNodes();
		// build the index levels until a single root node remains
		while (thisLevel.size() > 1) {
			if (Thread.interrupted()) {
				return;
			}
			// Reads the precomputed node count for the next level and spreads the current nodes
			// over it. For example, 20 nodes under a count of 4 give 5 per parent.
			int span = (Integer) levelCounts.elementAt(levelSpanIndex);
			int lastSpan = (int) Math.ceil((double) thisLevel.size() / span);
			NodeBuffer cache = new ExtentsNodeBuffer(this,
					out, map, map + span, lastSpan, ++levelSpanIndex);
			for (int rec = 0; rec < thisLevel.size(); rec++) {
				cache.add(thisLevel.elementAt(rec));
			}
			cache.flush();
			thisLevel = cache.getNodes();
			map = cache.getNodeCount();
		}
		// With no map nodes the catalog ends after the root index node.
		if (mapNodeCount <= 0) {
			return;
		}
		int m = mapNodeCount;
		// Nodes left after the header bitmap's 2048. Each map node's bitmap takes the next 3952,
		// so this drops by 3952 per node.
		int mapStart = totalNodes - 2048;
		while (m-- > 0) {
			// Forward link to the next map node, or 0 for the last one; the back link is 0 for the
			// first and the previous node otherwise.
			if (m > 0) {
				out.writeIntBE(map + 1);
			} else {
				out.writeIntBE(0);
			}
			if (m == mapNodeCount - 1) {
				out.writeIntBE(0);
			} else {
				out.writeIntBE(map - 1);
			}
			// Map node descriptor: type 2, one record, then a 494-byte bitmap and the offsets 508
			// and 14.
			out.writeOctet(2);
			out.writeOctet(0);
			out.writeShortBE(1);
			out.writeShortBE(0);
			MasterDirectoryBlock.writeAllocationBitmap(out, 494, mapStart);
			out.writeShortBE(508);
			out.writeShortBE(14);
			mapStart -= 3952;
			map++;
		}
	}


	private static final int PHASE_IDLE = 0;
	private static final int PHASE_ONE = 1;
	private static final int PHASE_TWO = 2;

	/*
	 Node Descriptor 14 bytes
	  4             fLink
	  4             bLink
	  1             nodeType
	  1             nodeLevel
	  2             numRecords
	  2             padding
	 */
	private static final int MIN_BLOCK = 5;
	private static final int MIN_SPAN = 3;
	private static final int MAX_SPAN = 8;

	/*
	 Index node record
	  1             keyLength
	  1             reserved
	  4             indexParentID
	  32            indexNodeName; 1 size byte, 31 byte area
	  4             indexNodeNumber
	 */

	/**
	 * Write an index node and its records.
	 */
	private void writeIndexNodeRecords(BinaryOutputWriter out,
			int flink,
			int blink,
			int level,
			Vector records)
	throws IOException {
		if (debug) System.out.println("  index node, flink=" + flink
				+ ", blink=" + blink
				+ ", level=" + level
				+ ", recs=" + records.size());
		if (out == null) {
			throw new IllegalArgumentException("Must have a valid OutputStream");
		}
		if (records == null) {
			throw new IllegalArgumentException("Must have a records list");
		}
		// Index records are a fixed 42 bytes each. Offsets are stored last-first because the
		// offset table runs backward from the node's end. With 3 records the offsets 14, 56 and 98
		// are written as 98, 56, 14 after the free-space offset 140, leaving 512 - (140 + 2 + 6) =
		// 364 zero bytes.
		int sz = 14;
		int[] offsets = null;
		if (records.size() > 0) {
			offsets = new int[records.size()];
		}
		out.writeIntBE(flink);
		out.writeIntBE(blink);
		out.writeOctet(0); // index node
		out.writeOctet(level);
		out.writeShortBE(records.size());
		out.writeShortBE(0);

		for (int y = 0; y < records.size(); y++) {
			offsets[offsets.length - (y + 1)] = sz;
			IndexRecord r = (IndexRecord) records.elementAt(y);
			out.writeByte(37);
			out.writeByte(0);
			out.writeIntBE(r.parentId);
			int len = r.name.length();
			// An over-long name only prints a warning; the length byte and the padding below still
			// assume at most 31 characters.
			if (len > 31) {
				System.err.println("MacHFSCatalog: index record name length > 31");
			}
			out.writeByte((byte) len);
			out.writeEncoded(r.name, header.encodingName, len);
			out.writeRepeated(0, 31 - len);
			out.writeIntBE(r.pointer);
			sz += 42;
		}

		int heapLeft = 512 - (sz + 2 + records.size() * 2);
		if (debug) {
			System.out.println("    " + heapLeft
					+ " free space in node");
		}
		out.writeRepeated(0, heapLeft);
		out.writeShortBE(sz);
		if (offsets != null) {
			for (int b = 0; b < offsets.length; b++) {
				out.writeShortBE(offsets[b]);
			}
		}
	}


	private void writeLeafNodeRecords(BinaryOutputWriter out,
			int flink,
			int blink,
			Vector records)
	throws IOException {
		if (debug) System.out.println("  leaf node, flink=" + flink
				+ ", blink=" + blink
				+ ", recs=" + records.size());
		if (out == null) {
			throw new IllegalArgumentException("Must have a valid OutputStream");
		}
		Vector recs = records;
		if (recs == null) {
			throw new IllegalArgumentException("Must have a records list");
		}
		// Leaf records vary in size: writeRecord returns the bytes it wrote, and a null slot takes
		// 196 zero bytes. The free space is whatever remains after the records, the free-space
		// offset and one offset per slot.
		int sz = 14;
		int[] offsets = null;
		if (recs.size() > 0) {
			offsets = new int[recs.size()];
		}
		out.writeIntBE(flink);
		out.writeIntBE(blink);
		// Node type 255 marks a leaf; leaves always sit at level 1.
		out.writeOctet(255); // leaf node
		out.writeOctet(1); // level 1
		out.writeShortBE(recs.size());
		out.writeShortBE(0);

		int y = 0;
		for (; y < recs.size(); y++) {
			offsets[offsets.length - (y + 1)] = sz;
			LeafRecord r = (LeafRecord) recs.elementAt(y);
			int t;
			if (r == null) {
				// empty slot is padded out
				t = 196;
				out.writeRepeated(0, t);
			} else {
				t = r.writeRecord(out);
			}
			if (debug) {
				System.out.println("    " + r + ", bytes=" + t);
			}
			sz = sz + t;
		}

		int heapLeft = 512 - (sz + 2 + y * 2);
		if (debug) {
			System.out.println("    " + heapLeft + " free space in node");
		}
		out.writeRepeated(0, heapLeft);
		out.writeShortBE(sz);
		if (offsets != null) {
			for (int b = 0; b < offsets.length; b++) {
				out.writeShortBE(offsets[b]);
			}
		}
	}

}
