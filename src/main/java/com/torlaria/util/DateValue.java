package com.torlaria.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The current date and time, formatted each time the method getValue
  * is called */
class DateValue extends NamedValue {
    SimpleDateFormat formatter;

    public DateValue(String name, String description, String format) {
        super(name, description);
        // The pattern is checked once here; a bad pattern fails at construction.
        formatter = new SimpleDateFormat(format);
    }

    /**
     * Formats the time at the moment of the call, so each call can give a different string.
     */
    public String getValue() { return formatter.format(new Date()); }
}
