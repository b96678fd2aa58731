/*
 * Wraps another TableModel and forwards each query and edit to it, while being an
 * AbstractTableModel itself so that its own listeners get events. setModel stores the wrapped
 * model and registers this object as its listener, so tableChanged receives each change in the
 * wrapped model and re-fires it to this model's listeners.
 */
package com.torlaria.splash;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Delegates BUT implements AbstractTableModel so the onus of listening for
 * changes is solely on this class...
 */
public class DelegatingTableModel extends AbstractTableModel implements
        TableModelListener {

    protected TableModel model;

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    /**
     * Reports zero columns while no model is set; the other forwarding methods need a model first.
     */
    public int getColumnCount() {
        return (model == null) ? 0 : model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public TableModel getModel() {
        return model;
    }

    public int getRowCount() {
        return (model == null) ? 0 : model.getRowCount();
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(row, column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(row, column);
    }

    public void setModel(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
    }

    public void setValueAt(Object aValue, int row, int column) {
        model.setValueAt(aValue, row, column);
    }

    /**
     * Passes the event on unchanged, so listeners see the wrapped model's event as it was.
     */
    public void tableChanged(TableModelEvent e) {
        fireTableChanged(e);
    }
}
