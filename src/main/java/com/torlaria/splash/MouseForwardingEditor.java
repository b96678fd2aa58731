/*
 * Serves as the editor for an EditableTable but never lets editing start. Before refusing, it
 * passes mouse events on to the table's view component, shifted into the coordinates of the
 * ColumnTreeModel column. That lets the view react to clicks in that column while the table stays
 * out of editing mode. getTableCellEditorComponent returns the same view for every cell.
 */
package com.torlaria.splash;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

// Cell editor that never starts editing but passes mouse events on to the
// table's view.
public class MouseForwardingEditor extends BaseCellEditor implements
        TableCellEditor {

    private final EditableTable table;

    public MouseForwardingEditor(EditableTable table) {
        super();
        this.table = table;
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        return this.table.view;
    }

    public boolean isCellEditable(EventObject evt) {
        if( evt instanceof MouseEvent ){
            // Forward the mouse event
            for (int i = this.table.getColumnCount() - 1; i >= 0; i--) {
                Class columnType = this.table.getColumnClass(i);
                if (columnType == ColumnTreeModel.class) {
                    MouseEvent me = (MouseEvent) evt;
                    // X is shifted by that column's left edge: a click at x=250 in a column
                    // starting at 200 reaches the view at x=50. Y is passed unchanged.
                    MouseEvent e = new MouseEvent(this.table.view, me.getID(),
                            me.getWhen(), me.getModifiers(), me.getX()
                                    - this.table.getCellRect(0, i, true).x,
                            me.getY(), me.getClickCount(), me
                                    .isPopupTrigger());
                    this.table.view.dispatchEvent(e);
                    break;
                }
            }
        }
        // Returning false means the table never enters editing through this editor, even after
        // forwarding the event.
        return false;
    }
}
