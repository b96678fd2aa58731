/*
 * Writes B-tree index nodes for the given forkType from buffered IndexRecords; for each node it
 * returns an index record carrying the first record's parentId and name and pointing at that node.
 */
package com.melrovia;

import java.io.IOException;

class ExtentsNodeBuffer extends NodeBuffer {

	public ExtentsNodeBuffer(HfsCatalog catalog, BinaryOutputWriter out, int nodeIndex, int lastIndex, int capacity, int forkType)
	{
		super(catalog, out, nodeIndex, lastIndex, capacity);
		this.catalog = catalog;
		this.forkType = forkType;
	}

	public Object buildNode(int dst, int src)
		throws IOException
	{
		HfsCatalog.writeIndexNode(catalog, out, dst, src, forkType, pending);
		IndexRecord record = (IndexRecord)pending.firstElement();
		return new IndexRecord(record.parentId, record.name, nodeCount);
	}

	private final HfsCatalog catalog;
	private int forkType;
}
