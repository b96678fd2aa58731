/*
 * Renders Number cell values right-aligned as byte-size text from ImagePanel.formatBytes, shows -1
 * as a blank cell, and passes any other value to the default renderer unchanged.
 */
package com.torlaria.melrovia.gui;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

final class SizeCellRenderer extends DefaultTableCellRenderer {
    public SizeCellRenderer() {
        this.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    protected void setValue(Object value) {
        try {
            if (!(value instanceof Number)) {
                super.setValue(value);
                return;
            }
            // longValue drops any fraction before formatting. For example, 1536.7 is formatted as
            // 1536.
            long size = ((Number) value).longValue();
            if (size == -1) {
                super.setValue(""); // Unknown size shows as blank
                return;
            }
            super.setValue(ImagePanel.formatBytes(size));
        }
        catch (Throwable e) {
            new ErrorReporter().reportError(null, e);
        }
    }
}
