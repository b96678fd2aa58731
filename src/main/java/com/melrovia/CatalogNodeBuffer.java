/*
 * Fills catalog B-tree leaf nodes from buffered LeafRecords; for each node written it returns an
 * index record keyed by the first leaf's nodeId and encodedName and pointing at that node's
 * number.
 */
package com.melrovia;

import java.io.IOException;

class CatalogNodeBuffer extends NodeBuffer {

	public CatalogNodeBuffer(HfsCatalog catalog, BinaryOutputWriter out, int nodeIndex, int lastIndex, int capacity) {
		super(catalog, out, nodeIndex, lastIndex, capacity);
		this.catalog = catalog;
	}

	public Object buildNode(int dst, int src)
		throws IOException
	{
		HfsCatalog.writeLeafNode(catalog, out, dst, src, pending);
		LeafRecord leaf = (LeafRecord)pending.firstElement();
		return new IndexRecord(leaf.nodeId, leaf.encodedName, nodeCount);
	}

	private final HfsCatalog catalog;
}
