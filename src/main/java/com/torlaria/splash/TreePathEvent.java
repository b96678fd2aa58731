package com.torlaria.splash;

import java.util.EventObject;

import javax.swing.tree.TreePath;

/**
 * Event sent by an <CODE>AsyncTreeModel</CODE> to its <CODE>TreeEventListener</CODE> listeners: loading of a
 * file list started or finished, or the children of the node at the path are being loaded or
 * have been loaded.
 */
public class TreePathEvent extends EventObject {
	private final TreePath path;

	/**
	 * A list event, which has no node path.
	 */
	public TreePathEvent(Object source) {
		this(source, null);
	}

	/**
	 * path is null for the events about loading a file list.
	 */
	public TreePathEvent(Object source, TreePath path) {
		super(source);
		this.path = path;
	}

	/**
	 * Returns the path of the node, or null for the list events.
	 */
	public TreePath getPath() {
		return path;
	}
}
