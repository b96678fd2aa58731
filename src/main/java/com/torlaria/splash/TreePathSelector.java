/*
 * Runnable that selects the given path in the tree, then scrolls the tree so that path is visible.
 */
package com.torlaria.splash;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

final class TreePathSelector implements Runnable {
	private final TreePath path;
	private final JTree tree;

	TreePathSelector(JTree tree, TreePath path) {
		this.tree = tree;
		this.path = path;
	}

	public void run() {
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}
}
