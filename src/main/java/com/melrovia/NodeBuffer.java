/*
 * Packs pending records into B-tree nodes of up to capacity records, numbered from nodeIndex, and
 * chains each node to its neighbours through buildNode's next and prev arguments. A full node is
 * written only when one more record arrives, so flush must end the sequence.
 */
package com.melrovia;

import java.io.IOException;
import java.util.Vector;

abstract class NodeBuffer {

	public NodeBuffer(HfsCatalog catalog, BinaryOutputWriter out, int nodeIndex, int lastIndex, int capacity)
	{
		first = true;
		pending = new Vector();
		nodes = new Vector();
		this.catalog = catalog;
		this.out = out;
		lastNodeIndex = lastIndex;
		nodeCount = nodeIndex;
		this.capacity = capacity;
	}

	public void add(Object o)
		throws IOException
	{
		if (pending.size() >= capacity)
		{
			// Example: starting at node 5 with capacity 2, five adds and a flush write nodes 5
			// (next 6, prev 0), 6 (7, 5) and 7 (0, 6), leaving nodeCount at 8. next is also 0 when
			// nodeCount equals lastNodeIndex.
			Object node = buildNode(nodeCount == lastNodeIndex ? 0 : nodeCount + 1, first ? 0 : nodeCount - 1);
			first = false;
			nodes.addElement(node);
			nodeCount++;
			pending.removeAllElements();
		}
		pending.addElement(o);
	}

	public void flush()
		throws IOException
	{
		if (pending.size() == 0)
			return;
		Object node = buildNode(0, first ? 0 : nodeCount - 1);
		nodes.addElement(node);
		nodeCount++;
		pending.removeAllElements();
	}

	public Vector getNodes()
	{
		return nodes;
	}

	public int getNodeCount()
	{
		return nodeCount;
	}

	public abstract Object buildNode(int next, int prev)
		throws IOException;

	private final HfsCatalog catalog;
	protected BinaryOutputWriter out;
	protected int lastNodeIndex;
	protected int nodeCount;
	protected boolean first;
	protected int capacity;
	protected Vector pending;
	protected Vector nodes;
}
