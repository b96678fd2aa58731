/*
 * Presents each visible row of a JTree as one table row. A ColumnTreeModel supplies the columns
 * and the cell values for the node on that row. The constructor registers an expansion listener
 * and a tree-model listener, each built with this model. refresh defers its work by queuing a
 * TableDataChangedRunnable on the Swing event thread with invokeLater.
 */
package com.torlaria.splash;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Manages the tree table model.
 * 
 */
public class TreeTableModel extends AbstractTableModel {

    JTree tree;

    ColumnTreeModel treeModel;

    /**
     * Create a tree table model
     * 
     * @param model
     * @param tree
     */
    public TreeTableModel(ColumnTreeModel model, JTree tree) {
        this.tree = tree;
        this.treeModel = model;
        tree.addTreeExpansionListener(new ExpansionRefresher(this));
        model.addTreeModelListener(new TreeModelRefresher(this));
    }

    /**
     * Tells the cells to refresh
     */
    protected void refresh() {
        SwingUtilities.invokeLater(new TableDataChangedRunnable(this));
    }

    public Class getColumnClass(int column) {
        return treeModel.columnClass(column);
    }

    public int getColumnCount() {
        return treeModel.columnCount();
    }

    public String getColumnName(int column) {
        return treeModel.columnName(column);
    }

    /**
     * Counts only the rows the tree currently shows, so expanding or collapsing nodes changes the
     * table's size.
     */
    public int getRowCount() {
        return tree.getRowCount();
    }

    public Object getValueAt(int row, int column) {
        return treeModel.valueAt(getPathAt(row), column);
    }

    public boolean isCellEditable(int row, int column) {
        return treeModel.isCellEditable(getPathAt(row), column);
    }

    /**
     * JTree.getPathForRow returns null for a row outside the visible range, so such a row throws
     * NullPointerException here.
     */
    protected Object getPathAt(int row) {
        return tree.getPathForRow(row).getLastPathComponent();
    }

    public void setValueAt(Object aValue, int row, int column) {
        treeModel.setValueAt(aValue, getPathAt(row), column);
    }
}
