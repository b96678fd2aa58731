package com.torlaria.splash;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * Tree used as the cell renderer of a table column, kept aligned row for row
 * with the table.
 */
public class TreeCellRendererTable extends JTree implements TableCellRenderer {

    /**
     * Save this so that this component can stay vertically aligned with the
     * table.
     */
    private final EditableTable table;

    /**
     * Table row being rendered. paint shifts the tree up by this many rows.
     */
    protected int renderRow;

    public TreeCellRendererTable(EditableTable owner, TreeModel model) {
        super(model);
        table = owner;
    }

    /**
     * Overriden to keep track of what row is currently being drawn
     */
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        if (isSelected) {
            setBackground(table.getSelectionBackground());
        } else {
            setBackground(table.getBackground());
        }
        // The same tree serves every row; only the row to show changes.
        renderRow = row;
        return this;
    }

    /**
     * Same as that of super method, but offset y of visible model.
     * 
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    public void paint(Graphics g) {
        // Shifts the whole tree up so the wanted row lands in the cell. Example: row 3 at row
        // height 16 translates by -48.
        g.translate(0, -renderRow * getRowHeight());
        super.paint(g);
    }

    /**
     * Overriden to keep the given x and width and to use the table's height.
     * 0 for y to force the tree root to be the first exposed row.
     */
    public void setBounds(int x, int y, int w, int h) {
        // y stays 0 and the height is the table's, so the whole tree is laid out and paint can
        // pick any row.
        super.setBounds(x, 0, w, table.getHeight());
    }

    /**
     * Overriden to keep the row height between the tree and the table synced.
     */
    public void setRowHeight(int rowHeight) {
        // Non-positive heights are ignored. table is null while the JTree constructor runs. The
        // table is set only when its height differs, which stops the two setters calling each
        // other back and forth.
        if (rowHeight > 0) {
            super.setRowHeight(rowHeight);
            if ((table != null) && (table.getRowHeight() != rowHeight)) {
                table.setRowHeight(getRowHeight());
            }
        }
    }

    /**
     * Overriden to set the text selection color and background selection color
     * of the default renderer to that of the tables selection colors.
     */
    public void updateUI() {
        // The colors are set after super.updateUI, so a renderer installed by that call gets them
        // too.
        super.updateUI();
        TreeCellRenderer r = getCellRenderer();
        if (r instanceof DefaultTreeCellRenderer) {
            DefaultTreeCellRenderer dtcr = ((DefaultTreeCellRenderer) r);
            dtcr
                    .setTextSelectionColor(UIManager
                            .getColor("Table.selectionForeground"));
            dtcr.setBackgroundSelectionColor(UIManager
                    .getColor("Table.selectionBackground"));
        }
    }
}
