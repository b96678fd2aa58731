package com.torlaria.splash;

import javax.swing.AbstractCellEditor;

/**
 * A cell editor that keeps no value of its own.
 */
public abstract class BaseCellEditor extends AbstractCellEditor {

	/**
	 * Always null, so subclasses that edit in place need not track a value.
	 */
	public Object getCellEditorValue() {
		return null;
	}

}
