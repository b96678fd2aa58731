package com.torlaria.splash;

import javax.swing.table.TableModel;

/**
 * Column sorter of a TreeListView.
 */
class TableModelAdapter extends ColumnSorter {

    private final TreeListView owner;

    /**
     * Without a model; setModel must be called before use.
     */
    public TableModelAdapter(TreeListView owner) {
        this.owner = owner;
    }

    public TableModelAdapter(TreeListView owner, TableModel model) {
        this.owner = owner;
        setModel(model);
    }

    /**
     * In columns of type AsyncTreeModel, orders non-leaf nodes before leaf nodes;
     * otherwise compares as the super class does.
     */
    public int compareValues(Class columnType, Object val1, Object val2,
            int modelRow1, int modelRow2, int columnIndex) {

        // When both values are
        // leaves or both are not, the super comparison decides. compareRows still flips this order
        // when descending.
        if (columnType == AsyncTreeModel.class) {
            boolean n1 = owner.model.isLeaf(val1);
            boolean n2 = owner.model.isLeaf(val2);
            if (!n1 && n2) {
                return -1;
            } else if (!n2 && n1) {
                return 1;
            }
        }
        return super.compareValues(columnType, val1, val2, modelRow1,
                modelRow2, columnIndex);
    }
}
