package com.torlaria.splash;

import java.awt.Component;

import javax.swing.JTable;

/**
 * A tree table: the column of type ColumnTreeModel shows the tree of the model, row for row with
 * the table, and passes its mouse events on to that tree; the tree and the table share one
 * selection.
 */
public class EditableTable extends JTable {

	TreeCellRendererTable tree;
	Component view;

	public EditableTable(ColumnTreeModel model) {
		tree = new TreeCellRendererTable(this, model);
		view = tree;
		setModel(new TreeTableModel(model, tree));
		SyncTreeSelectionModel selection = new SyncTreeSelectionModel(this);
		// One selection is shared: the tree gets the model and the table its list view, so
		// selecting in either selects both.
		tree.setSelectionModel(selection);
		setSelectionModel(selection.getListSelectionModel());
		setDefaultRenderer(ColumnTreeModel.class, tree);
		setDefaultEditor(ColumnTreeModel.class, new MouseForwardingEditor(this));
		// Tree rows line up with table rows only while both heights match.
		tree.setRowHeight(getRowHeight());
	}

	/**
	 * Keeps the tree's row height the table's.
	 */
	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		// tree is still null while JTable's constructor runs, and that constructor may call this
		// method. The equality check stops a call back from the tree from looping.
		if (tree != null && tree.getRowHeight() != rowHeight) {
			tree.setRowHeight(rowHeight);
		}
	}

}
