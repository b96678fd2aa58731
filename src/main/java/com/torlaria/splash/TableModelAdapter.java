package com.torlaria.splash;

import javax.swing.table.TableModel;

/**
 * Column sorter of a ListDropHandler.
 */
class TableModelAdapter extends ColumnSorter {

    private final ListDropHandler owner;

    /**
     * Without a model; setModel must be called before use.
     */
    public TableModelAdapter(ListDropHandler owner) {
        this.owner = owner;
    }

    public TableModelAdapter(ListDropHandler owner, TableModel model) {
        super(model);
        this.owner = owner;
    }

    /**
     * In columns of type ce, orders non-leaf nodes before leaf nodes;
     * otherwise compares as the super class does.
     */
    public int compareValues(Class columnType, Object val1, Object val2,
            int modelRow1, int modelRow2, int columnIndex) {

        // The ce class is loaded by name once and cached in ListDropHandler. When both values are
        // leaves or both are not, the super comparison decides. compareRows still flips this order
        // when descending.
        if (columnType == (ListDropHandler.ceClass != null ? ListDropHandler.ceClass : (ListDropHandler.ceClass = ListDropHandler.loadClass("com.torlaria.gui.ce")))) {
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
