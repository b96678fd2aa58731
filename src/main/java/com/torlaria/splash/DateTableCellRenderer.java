package com.torlaria.splash;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/*
 * A TableCellRenderer to display date values in a two-field (date and time) format.
 * This class also sets the text alignment to LEFT.
 */
final class DateTableCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * SHORT date and SHORT time in the default locale; a Date is formatted before the base
	 * renderer sees it.
	 */
	private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	
	public DateTableCellRenderer()
	{
		setHorizontalAlignment(LEFT);
	}
	
	protected void setValue(Object value)
	{
		// Any non-Date value, including null, falls through to the default string conversion.
		if (value instanceof Date) super.setValue(dateFormat.format((Date) value));
		else super.setValue(value);
	}
}
