package com.torlaria.splash;

import java.awt.Rectangle;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * A list of rows that ScrollRectTask and ScrollToCaretTask keep at its last row.
 */
public class RowListView extends JList {

	public RowListView(ListModel model) {
		super(model);
	}

	/**
	 * Counts the model's rows, which may differ from the rows currently shown.
	 */
	static int rowCount(RowListView view) {
		return view.getModel().getSize();
	}

	/**
	 * JList returns null for a row outside the model.
	 */
	Rectangle rowBounds(int row) {
		return getCellBounds(row, row);
	}

}
