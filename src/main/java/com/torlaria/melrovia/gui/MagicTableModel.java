/*
 * Backs a two-column editable table of LabeledFlag rows, with a label String in column 0 and a
 * Boolean flag in column 1, and converts them to and from Magic objects. setMagics clears the rows
 * and refills them cell by cell through setValueAt. getMagics builds Magic objects only from rows
 * that have a non-empty label. getRowCount adds an open row after a labelled last row. Every
 * method catches Throwable and reports it.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.Magic;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

final class MagicTableModel extends AbstractTableModel {
    public MagicTableModel() {
    }

    Vector rows = new Vector();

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
        // Column 1 reports Boolean, so JTable's default Boolean handling applies to the flag
        // column, and all other columns report String. Both classes are cached in TypeDefPane
        // static fields shared with PatternTableModel.
        return columnIndex == 1 ? (TypeDefPane.booleanClass != null ? TypeDefPane.booleanClass : (TypeDefPane.booleanClass = TypeDefPane.classForName("java.lang.Boolean"))) : (TypeDefPane.stringClass != null ? TypeDefPane.stringClass : (TypeDefPane.stringClass = TypeDefPane.classForName("java.lang.String")));
    }

    public int getColumnCount() {
        return 2;
    }

    public String getColumnName(int column) {
        try {
            if (column == 0)
                return Messages.getGuiBundle().getString("TypeDefPane.Magic.Column.RegEx.Name");
            if (column == 1)
                return Messages.getGuiBundle().getString("TypeDefPane.Magic.Column.Req.Name");
            return super.getColumnName(column);
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(null, e);
            return null;
        }
    }

    /**
     *
     * @return Magic[], or null if no row has a pattern */
    public Magic[] getMagics() {
        try {
            Vector patterns = new Vector();
            for (int i = 0; i < rows.size(); i++) {
                LabeledFlag lfobj = (LabeledFlag) rows.elementAt(i);
                // Null slots are skipped here, and getRowCount, getValueAt and setValueAt also
                // check for null rows.
                if (lfobj == null)
                    continue;
                String label = lfobj.label;
                // A missing flag counts as false.
                boolean flag = lfobj.flag == null ? false : lfobj.flag.booleanValue();
                // Rows without a label are dropped even if flagged. For example, rows ("a", null)
                // and ("", TRUE) give a single Magic("a", false).
                if (label == null || label.length() == 0)
                    continue;
                patterns.addElement(new Magic(label, flag));
            }
            int usize = patterns.size();
            if (usize == 0)
                return null;
            Magic[] ret = new Magic[patterns.size()];
            patterns.copyInto(ret);
            return ret;
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(null, e);
            return null;
        }
    }

    public int getRowCount() {
        try {
            // The count is one past the stored rows only when the last row is non-null and has a
            // label. An empty model still shows one open row.
            if (rows.size() > 0) {
                LabeledFlag lp = (LabeledFlag) rows.lastElement();
                if (lp != null && lp.label != null && lp.label.length() != 0)
                    return rows.size() + 1;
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
            if (rowIndex >= rows.size())
                return null; // The open row has no data yet
            LabeledFlag lp = (LabeledFlag) rows.elementAt(rowIndex);
            if (lp == null)
                return null;
            return columnIndex == 0 ? lp.label : lp.flag;
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(null, e);
            return null;
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    public void setMagics(Magic[] patterns) {
        try {
            this.clear();
            // A null array leaves the model empty after the clear.
            if (patterns == null)
                return;
            for (int i = 0; i < patterns.length; i++) {
                // A null entry writes nothing at its index. A later entry pads that slot with an
                // empty LabeledFlag, which getMagics then drops; for example, [m0, null, m2] gives
                // three rows with row 1 blank.
                if (patterns[i] != null) {
                    this.setValueAt(patterns[i].getRegex(), i, 0);
                    this.setValueAt(new Boolean(patterns[i].isRequired()), i, 1);
                }
            }
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(null, e);
        }
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        try {
            if (rowIndex >= rows.size()) {
                int oldSize = rows.size();
                // Pads with empty LabeledFlags up to rowIndex, and reports the insert from the old
                // size through rowIndex.
                for (int i = rows.size(); i <= rowIndex; i++) {
                    rows.addElement(new LabeledFlag());
                }
                fireTableRowsInserted(oldSize, rowIndex);
            }
            LabeledFlag lfobj = (LabeledFlag) rows.elementAt(rowIndex);
            // A null slot is replaced before writing, so the cell update always has a row to hold
            // it.
            if (lfobj == null)
                rows.setElementAt(lfobj = new LabeledFlag(), rowIndex);
            // Any column other than 0 writes the flag. The value must be a Boolean or null, and
            // any other type throws ClassCastException, which is caught and reported.
            if (columnIndex != 0) {
                lfobj.flag = (Boolean) value;
            } else {
                lfobj.label = (String) value;
            }
            fireTableCellUpdated(rowIndex, columnIndex);
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(null, e);
        }
    }

}
