package com.torlaria.util;

import java.util.Vector;

/**
 * Internal tree node holding a value and a vector of items.
 */
final class PathTableNode
{
	/**
	 * Package-visible so the owning table reads and changes the node directly.
	 */
	Object   value;
	/**
	 * Starts empty and is never replaced by this class.
	 */
	Vector   children = new Vector();
	
	/**
	 * Creates a new tree node.
	 */
	public PathTableNode(Object value)
	{
		this.value = value;	
	}
	
	public void setValue(Object value)
	{
		this.value = value;	
	}
}
