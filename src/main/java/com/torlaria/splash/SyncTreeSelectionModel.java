package com.torlaria.splash;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/*
 * A TreeSelectionModel that keeps the tree selection in sync with its list selection model.
 */
class SyncTreeSelectionModel extends DefaultTreeSelectionModel
{
	/**
	 * The table whose tree rows are mapped to list selection indices.
	 */
	private final EditableTable tree;
	
	/**
	 * The reentry guard. Set while resetRowSelection() or reselectRange() is running.
	 */
	protected boolean adjusting;
	
	/**
	 * Construct a TreeSelectionModel for the given tree-window.
	 */
	public SyncTreeSelectionModel(EditableTable tree)
	{
		this.tree = tree;
		// List selection changes drive reselectRange through the handler.
		getListSelectionModel().addListSelectionListener(createSelectionListener());
	}
	
	/**
	 * Creates an object to handle listening to the list selection model.
	 */
	protected ListSelectionListener createSelectionListener()
	{
		return new ListSelectionHandler(this);
	}
	
	/**
	 * Expose listSelectionModel to the handler.
	 */
	ListSelectionModel getListSelectionModel()
	{
		return listSelectionModel;
	}
	
	//{{{ tree-selection methods
	
	/**
	 * Resets the row selection unless a synchronization is already running.
	 */
	public void resetRowSelection()
	{
		// Prevent reentry against reselectRange.
		if (adjusting) return;
		
		// The flag is cleared in finally so an exception cannot leave synchronization permanently
		// disabled.
		adjusting = true;
		try { super.resetRowSelection(); }
		finally { adjusting = false; }
	}
	
	/**
	 * Synchronize the tree view with the list selection model.
	 */
	protected void reselectRange()
	{
		// Prevent reentry.
		if (adjusting) return;
		adjusting = true;
		
		try
		{
			// Both are -1 when nothing is selected, which leaves the tree selection cleared.
			int min = listSelectionModel.getMinSelectionIndex();
			int max = listSelectionModel.getMaxSelectionIndex();
			
			// Clearing first means the tree ends up holding exactly the selected list indices in
			// range.
			clearSelection();
			if (min == -1 || max == -1) return;
		
			// List selection indices are not guaranteed to correspond to TreePath
			// row indices, but I don't know of any way to get around it.
			for (int i = min; i <= max;)
			{
				if (listSelectionModel.isSelectedIndex(i))
				{
					// A row with no path, such as one beyond the visible rows, is skipped rather
					// than added.
					TreePath path = tree.tree.getPathForRow(i);
					if (path != null) addSelectionPath(path);
				}
				i++;
			}
		}
		finally { adjusting = false; }
	}
	//}}}
}
