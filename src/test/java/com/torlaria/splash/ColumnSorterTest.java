/*
 * Tests ColumnSorter, a table model over a DefaultTableModel that orders rows by one column. It
 * compares cells by the column's class and sorts again when the header is clicked or the wrapped
 * data change. column0 reads the names in sorted order.
 */
package com.torlaria.splash;

import static org.junit.Assert.assertEquals;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class ColumnSorterTest {

    static DefaultTableModel files() {
        DefaultTableModel data = new DefaultTableModel(new Object[] { "Name", "Size", "Modified" }, 0) {
            public Class getColumnClass(int c) {
                return new Class[] { String.class, Long.class, Date.class }[c];
            }
        };
        data.addRow(new Object[] { "beta", 10L, new Date(3000) });
        data.addRow(new Object[] { "Alpha", 9L, new Date(1000) });
        data.addRow(new Object[] { "gamma", null, new Date(2000) });
        return data;
    }

    static String column0(ColumnSorter sorter) {
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < sorter.getRowCount(); row++) {
            sb.append(sorter.getValueAt(row, 0)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void sortsByTypeOfColumnOnAHeaderClickAndShiftClickReverses() {
        DefaultTableModel data = files();
        ColumnSorter sorter = new ColumnSorter(data);
        assertEquals("Alpha beta gamma", column0(sorter));
        sorter.setSortColumn(2, false);
        // Descending by date: 3000 beta, 2000 gamma, 1000 Alpha.
        assertEquals("beta gamma Alpha", column0(sorter));
        JTable table = new JTable(sorter);
        sorter.addSortListener(table);
        MouseListener[] listeners = table.getTableHeader().getMouseListeners();
        // The header's last mouse listener is taken to be the one addSortListener added.
        MouseListener click = listeners[listeners.length - 1];
        // Five pixels into column 1, the Size column; with the default column width of 75 this is
        // x = 80.
        int sizeX = table.getColumnModel().getColumn(0).getWidth() + 5;
        // Ascending by size gives gamma's null, then 9, then 10; compared as text, "10" would come
        // before "9".
        click.mouseClicked(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, sizeX, 5, 1, false));
        // Numbers compare by value and an empty cell comes first.
        assertEquals("gamma Alpha beta", column0(sorter));
        click.mouseClicked(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, InputEvent.SHIFT_MASK, sizeX, 5, 1, false));
        assertEquals("beta Alpha gamma", column0(sorter));

        // A change in the wrapped model is sorted in at once.
        data.addRow(new Object[] { "delta", 1L, new Date(0) });
        // The new row sorts in under the descending size order: 10, 9, 1, then the null.
        assertEquals("beta Alpha delta gamma", column0(sorter));
    }
}
