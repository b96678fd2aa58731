/*
 * Lets a list or a table draw its cells with the JTree cell renderer of a TreeListView, so items
 * look as they do in the tree. Both methods hand the value to that renderer as a collapsed node,
 * with leaf status taken from the view's model.
 */
package com.torlaria.splash;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Adapt <CODE>TreeCellRenderer</CODE> to <CODE>ListCellRenderer</CODE>.
 *
 *
 * @see javax.swing.tree.TreeCellRenderer
 * @see javax.swing.ListCellRenderer
 **/
class TreeCellRendererAdapter implements ListCellRenderer, TableCellRenderer
{
    private final TreeListView tree;

    TreeCellRendererAdapter(TreeListView tree)
    {
        this.tree = tree;
    }

    public Component getListCellRendererComponent(JList    list, 
                                                  Object   value, 
                                                  int      index, 
                                                  boolean  isSelected, 
                                                  boolean  hasFocus)
    {
        // The component is rendered for the view's JTree, not the list passed in, and the list
        // index is passed as the tree row.
        return this.tree.tree.getCellRenderer().getTreeCellRendererComponent(this.tree.tree,
            value,
            isSelected,
            false,
            this.tree.model.isLeaf(value),
            index,
            hasFocus);
    }

    public Component getTableCellRendererComponent(
            JTable   table, 
            Object   value, 
            boolean  isSelected, 
            boolean  hasFocus, 
            int      row, 
            int      column)
    {
        // The table and column arguments are not used. The table row is passed as the tree row,
        // and expanded is always false.
        return this.tree.tree.getCellRenderer().getTreeCellRendererComponent(this.tree.tree,
            value,
            isSelected,
            false,
            this.tree.model.isLeaf(value),
            row,
            hasFocus);
    }
}
