/*
 * Runnable that casts the view's model to FileSystemTreeModel and asks it to refresh the stored
 * node.
 */
package com.torlaria.splash;

final class NodeExpandTask implements Runnable {
	private final FileTreeNode node;
	private final FilesystemView owner;

	NodeExpandTask(FileTreeNode n, FilesystemView v) {
		node = n;
		owner = v;
	}

	public void run() {
		((FileSystemTreeModel) owner.getModel()).refreshNode(node);
	}
}
