/*
 * Renders Date cell values as short date-and-time text, left-aligned, and passes every other value
 * to the default renderer unchanged.
 */
package com.torlaria.melrovia.gui;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

final class DateCellRenderer extends DefaultTableCellRenderer {
    public DateCellRenderer() {
        this.setHorizontalAlignment(SwingConstants.LEFT);
    }

    /**
     * SHORT style for both date and time, in the default locale, created once per renderer.
     */
    private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    protected void setValue(Object value) {
        try {
            if (value instanceof Date) {
                super.setValue(dateFormat.format((Date) value));
                return;
            }
            super.setValue(value);
        }
        catch (Throwable e) {
            // Any formatting failure is reported instead of being thrown into the table's
            // painting.
            new ErrorReporter().reportError(null, e);
        }
    }
}
