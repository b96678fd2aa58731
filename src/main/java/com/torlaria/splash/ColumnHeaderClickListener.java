/*
 * Turns single clicks on a table's column header into sort requests. The click's x position is
 * mapped to a view column, then to a model column, and that model index goes to the sorter.
 */
package com.torlaria.splash;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/*
 * A mouse listener to interpret column-header clicks as operations on a ColumnSorter.
 */
final class ColumnHeaderClickListener extends MouseAdapter
{
	private final ColumnSorter sorter;
	private final JTable table;
	
	ColumnHeaderClickListener(ColumnSorter sorter, JTable table)
	{
		this.sorter = sorter;
		this.table = table;
	}
	
	public void mouseClicked(MouseEvent event)
	{
		TableColumnModel columnModel = table.getColumnModel();
		int col = columnModel.getColumnIndexAtX(event.getX());
		int modelIndex = table.convertColumnIndexToModel(col);

		// Double clicks and clicks past the last column (index -1) do nothing. The flag is true
		// unless Shift is held, so a Shift-click passes false.
		if (event.getClickCount() == 1 && modelIndex != -1)
			sorter.setSortColumn(modelIndex, (event.getModifiers() & InputEvent.SHIFT_MASK) == 0 ? true : false);
	}
}
