/*
 * Backs a one-column editable table of pattern strings for a TypeDefPane and converts them to and
 * from PatternMatch objects. As in the other table models, getRowCount shows an open row after a
 * non-empty last pattern. setValueAt pads any gap with empty strings, and getPatterns skips those.
 * setPatterns clears the table and refills it through setValueAt. Errors are caught and reported
 * with the owner pane.
 */
package com.torlaria.melrovia.gui;

import com.torlaria.util.PatternMatch;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class PatternTableModel extends AbstractTableModel {
    /**
     * Passed to ErrorReporter with every reported error.
     */
    private final TypeDefPane owner;

    public PatternTableModel(TypeDefPane parent) {
        owner = parent;
        patterns = new Vector();
    }

    Vector patterns;

    public void clear() {
        try {
            patterns.removeAllElements();
            fireTableDataChanged();
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(owner, e);
        }
    }

    public Class getColumnClass(int columnIndex) {
        return TypeDefPane.stringClass != null ? TypeDefPane.stringClass : (TypeDefPane.stringClass = TypeDefPane.classForName("java.lang.String"));
    }

    public int getColumnCount() {
        return 1;
    }

    public String getColumnName(int column) {
        try {
            if (column != 0)
                return super.getColumnName(column);
            return Messages.getGuiBundle().getString("TypeDefPane.Pattern.Column.FilePattern.Name");
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(owner, e);
            return null;
        }
    }

    /**
     *
     * @return PatternMatch[], or null if no row has a pattern
     */
    public PatternMatch[] getPatterns() {
        try {
            // This local shadows the field, so the stored rows are read through this.patterns.
            Vector patterns = new Vector();
            for (int i = 0; i < this.patterns.size(); i++) {
                String s = (String) this.patterns.elementAt(i);
                if (s != null && s.length() != 0)
                    patterns.addElement(new PatternMatch(s));
            }
            int usize = patterns.size();
            if (usize == 0)
                return null;
            PatternMatch[] ret = new PatternMatch[patterns.size()];
            patterns.copyInto(ret);
            return ret;
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(owner, e);
            return null;
        }
    }

    public int getRowCount() {
        try {
            if (patterns.size() > 0) {
                // Example: ["a", "b"] gives 3, and ["a", ""] gives 2. An empty list, or an error
                // here, falls through to 1.
                String s = (String) patterns.lastElement();
                if (s == null || s.length() == 0)
                    return patterns.size();
                return patterns.size() + 1;
            }
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(owner, e);
        }
        return 1;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            // Any column other than 0, and the open row, read as null.
            if (columnIndex != 0 || rowIndex >= patterns.size())
                return null;
            return patterns.elementAt(rowIndex);
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(owner, e);
            return null;
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    public void setPatterns(PatternMatch[] patterns) {
        try {
            this.clear();
            if (patterns == null)
                return;
            for (int i = 0; i < patterns.length; i++) {
                // A null entry leaves an empty string at its index once a later entry pads past
                // it.
                if (patterns[i] != null)
                    this.setValueAt(patterns[i].getPattern(), i, 0);
            }
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(owner, e);
        }
    }

    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        try {
            // Values that are null or not a String are ignored, so a cell cannot be set to null.
            if (value == null || !(value instanceof String))
                return;
            if (rowIndex >= patterns.size()) {
                // Rows are padded with empty strings up to rowIndex, which counts as blank for
                // getPatterns.
                // Only rows past those shown before are new; the open row was shown already.
                int firstNew = getRowCount();
                // Example: with 2 stored patterns and a non-empty last one, the count was 3.
                // Writing row 4 pads rows 2 to 4 and fires an insert for rows 3 to 4 only, because
                // row 2 was already shown as the open row.
                for (int i = patterns.size(); i <= rowIndex; i++)
                    patterns.addElement(new String());
                if (firstNew <= rowIndex)
                    fireTableRowsInserted(firstNew, rowIndex);
            }
            patterns.setElementAt(value, rowIndex);
            fireTableCellUpdated(rowIndex, columnIndex);
            // A non-empty value in the last row makes getRowCount grow by one, so the new open row
            // at index patterns.size() is announced.
            if (rowIndex == patterns.size() - 1 && ((String) value).length() > 0)
                fireTableRowsInserted(patterns.size(), patterns.size());
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(owner, e);
        }
    }

}
