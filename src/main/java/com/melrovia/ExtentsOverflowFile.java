/*
 * Reserves a 32768-byte section for the HFS extents B-tree and writes its 512-byte header node,
 * describing an empty tree.
 */
package com.melrovia;

import java.io.IOException;

public class ExtentsOverflowFile implements Visitor, Marker {

	public ExtentsOverflowFile(IsoImageWriter volume)
	{
		this.volume = volume;
		extentsFork = volume.allocator.sectionForSize(this, 32768L);
	}

	public String toString()
	{
		return "HFS Extents";
	}

	public void visit(BinaryOutputWriter out)
		throws IOException
	{
		// Node descriptor: no forward or back link, type 1 (header), height 0, three records.
		out.writeIntBE(0);
		out.writeIntBE(0);
		out.writeByte(1);
		out.writeByte(0);
		out.writeShortBE(3);
		out.writeShortBE(0);
		out.writeShortBE(0);
		out.writeIntBE(0);
		out.writeIntBE(0);
		out.writeIntBE(0);
		out.writeIntBE(0);
		out.writeShortBE(512);
		out.writeShortBE(7);
		// The offset from extentsFork is rounded up to an allocation block and counted in 512-byte
		// nodes; all but the header are free. For example, 32768 gives 64 nodes with 63 free.
		int hintSector = (int)(HfsAllocator.roundUp(extentsFork.getOffset(), volume.allocator.hfsAllocationBytes) / 512L);
		out.writeIntBE(hintSector);
		out.writeIntBE(hintSector - 1);
		out.writeRepeated(0, 76);
		out.writeRepeated(0, 128);
		out.writeByte(128);
		out.writeRepeated(0, 255);
		// The record offsets run from last to first: free space at 504, map at 248, user data at
		// 120 and header at 14.
		out.writeShortBE(504);
		out.writeShortBE(248);
		out.writeShortBE(120);
		out.writeShortBE(14);
	}

	IsoImageWriter volume;
	FileSection extentsFork;
}
