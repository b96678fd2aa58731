package com.torlaria.fs;

import java.rmi.RemoteException;

import javax.swing.SwingUtilities;

/*******************************************************************
 * TreeNodeExpander lists the directory of a FilesystemTreeNode and adds
 * a child node for each of its directories and files.
 */
final class TreeNodeExpander
	implements Runnable
{
	// node: The node to expand.

	private final FilesystemTreeNode node;								// const


	TreeNodeExpander(FilesystemTreeNode node)
	{
		this.node = node;
	}


	static FilesystemTreeNode getNode(TreeNodeExpander expander)
	{
		return expander.node;
	}


	// run(): Directories come first, then files; then the tree model is told on the event thread.
	// The node counts as expanded from the start, so adding children starts no second expander.

	public void run()
	{
		node.expanded = true;

		try
		{
			// A RemoteException while listing the directories also skips the files.
			addChildren(node.filesystem.listDirectories(node.uri), false);
			addChildren(node.filesystem.listFilesOnly(node.uri), true);
		}
		catch (RemoteException ex)
		{
			// the node stays without children
		}

		// The model is told on the Swing event thread. A node that is not in a model has no one to
		// tell.
		if (node.getTreeModel() != null)
			SwingUtilities.invokeLater(new ModelChangeNotifier(this));
	}


	private void addChildren(String[] names, boolean isfile)
	{
		if (names != null)
			for (int i = 0; i < names.length; ++i)
				synchronized (node)
				{
					node.add(new FilesystemTreeNode(node.filesystem, node.uri.resolve(names[i]), isfile, node.hidden));
				}
	}
}
