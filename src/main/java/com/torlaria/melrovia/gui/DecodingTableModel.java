/*
 * Backs a two-column editable table where each row is a LabelPair: column 0 shows its title and
 * column 1 its description, both as strings. getRowCount shows one extra open row after the stored
 * rows when the last row has a title. Writing into that open row through setValueAt grows the
 * Vector and fires the matching insert events. Every method catches Throwable and reports it,
 * returning null or 0 where a value is required.
 */
package com.torlaria.melrovia.gui;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table of file patterns and their decoding types, with a trailing
 * blank row for entering a new pattern.
 */
final class DecodingTableModel extends AbstractTableModel {
    public DecodingTableModel() {
        try {
            rows = new Vector();
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(null, e);
        }
    }

    Vector rows;

    public void clear() {
        try {
            rows.removeAllElements();
            fireTableDataChanged();
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(null, e);
        }
    }

    public Class getColumnClass(int columnIndex) {
        // Every column reports the same class, looked up once and cached in a static field of
        // DecodingPane.
        return DecodingPane.loadedClass != null ? DecodingPane.loadedClass : (DecodingPane.loadedClass = DecodingPane.classForName("java.lang.String"));
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        try {
            if (column == 0)
                return Messages.getGuiBundle().getString("DecodingPane.column.FilePattern");
            if (column == 1)
                return Messages.getGuiBundle().getString("DecodingPane.column.DecodingType");
            return super.getColumnName(column);
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(null, e);
            return null;
        }
    }

    public int getRowCount() {
        try {
            // Examples: no rows gives 1, the open row. Two rows whose last title is "x" gives 3.
            // If that last title is empty, the count is 2, because that blank stored row already
            // serves as the open row.
            if (rows.size() > 0) {
                LabelPair lp = (LabelPair) rows.lastElement();
                if (lp.title != null && lp.title.length() != 0)
                    return rows.size() + 1; // +1 for an open row
                return rows.size();
            }
            return 1;
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(null, e);
            return 0;
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            // The open row sits at index rows.size(), which has no LabelPair yet.
            if (rowIndex >= rows.size())
                return null; // The open row has no data yet
            LabelPair lp = (LabelPair) rows.elementAt(rowIndex);
            // Any column other than 0 returns the description.
            return columnIndex == 0 ? lp.title : lp.description;
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(null, e);
            return null;
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        try {
            if (rowIndex >= rows.size()) {
                // Only rows past those shown before are new; the open row was shown already.
                int firstNew = getRowCount();
                // Pads with fresh LabelPairs up to rowIndex. For example, with 2 titled rows, the
                // count was 3; writing to row 2 gives firstNew 3, so no insert is fired, because
                // row 2 was already shown as the open row.
                for (int i = rows.size(); i <= rowIndex; i++) {
                    rows.addElement(new LabelPair());
                }
                if (firstNew <= rowIndex)
                    fireTableRowsInserted(firstNew, rowIndex);
            }
            LabelPair lp = (LabelPair) rows.elementAt(rowIndex);
            switch (columnIndex) {
                case 0:
                    // The value must be a String. Any other type throws ClassCastException, which
                    // is caught and reported.
                    lp.title = (String) value;
                    break;
                default:
                    lp.description = (String) value;
            }
            fireTableCellUpdated(rowIndex, columnIndex);
            // Giving the last row a title makes getRowCount grow by one, so the new open row at
            // index rows.size() is announced here.
            if (rowIndex == rows.size() - 1 && lp.title != null && lp.title.length() > 0)
                fireTableRowsInserted(rows.size(), rows.size());
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(null, e);
        }
    }

}
