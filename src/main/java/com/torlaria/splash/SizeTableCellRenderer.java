package com.torlaria.splash;

import javax.swing.table.DefaultTableCellRenderer;

/*
 * A TableCellRenderer to display file size values in a convenient format, and right-aligned.
 */
final class SizeTableCellRenderer extends DefaultTableCellRenderer
{
	public SizeTableCellRenderer()
	{
		setHorizontalAlignment(RIGHT);
	}
	
	protected void setValue(Object value)
	{
		// Non-numeric values, including null, are shown as the base renderer would show them.
		if (!(value instanceof Number))
			super.setValue(value);
		else
		{
			long size = ((Number) value).longValue();
			// A size of -1 renders as an empty cell rather than a formatted byte count.
			if (size == -1)
				super.setValue("");
			else
				super.setValue(GuiUtils.formatByteCount(size));
		}
	}
}
