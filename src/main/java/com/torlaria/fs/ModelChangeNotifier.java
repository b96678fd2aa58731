package com.torlaria.fs;

/*******************************************************************
 * ModelChangeNotifier notifies tree model listeners that the
 * model has changed.
 */
final class ModelChangeNotifier
	implements Runnable
{
	// run(): Perform the update.

	public void run()
	{
		// Notifies listeners that the whole subtree below the node may have changed.
		TreeNodeExpander.getNode(tree).getTreeModel().nodeStructureChanged(TreeNodeExpander.getNode(tree));
	}


	// tree: The expander whose node is updated.

	private final TreeNodeExpander tree;								// const


	// ModelChangeNotifier(): Constructor.

	ModelChangeNotifier(TreeNodeExpander tree)
	{
		this.tree = tree;
	}
}
