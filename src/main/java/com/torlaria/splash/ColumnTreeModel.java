package com.torlaria.splash;

/**
 * A variant of <CODE>TreeModel</CODE> which provides support for tabular data.
 */
public interface ColumnTreeModel extends javax.swing.tree.TreeModel
{
    /**
     * Column indexes run from 0 up to columnCount() minus 1.
     */
    public Class columnClass(int col);
    public int columnCount();
    String columnName(int index);
    Object valueAt(Object node, int col);
    boolean isCellEditable(Object node, int col);
    void setValueAt(Object aValue, Object node, int col);
}
