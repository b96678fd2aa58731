package com.torlaria.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The current date and time with the given field rolled down by one,
  * formatted each time the method getValue is called */
class RolledDateValue extends NamedValue {
    SimpleDateFormat formatter;
    int field;

    public RolledDateValue
      (int field, String name, String description, String format)
    {
        super(name, description);
        this.field = field;
        formatter = new SimpleDateFormat(format);
    }

    /**
     * roll changes only the given field and wraps within its range without carrying into larger
     * fields.
     */
    public String getValue() {
        Calendar calendar = new GregorianCalendar();
        calendar.roll(field, false);
        return formatter.format(calendar.getTime());
    }
}
