package com.torlaria.util;

import java.util.Calendar;
import java.util.Properties;

/**
 * A Properties table of NamedValue objects keyed by their names: year, month, day and their
 * previous-period forms, hour, minute, second and a random value. get returns the value of the
 * stored NamedValue, and a key of the form "desc.name" returns its description instead.
 * getProperty uses get first and then the inherited lookup.
 */
class DateVariables extends Properties {
    public DateVariables() {
        super();
        addVariable(new RandomValue("random"));
        
        addVariable(new DateValue("year", "Four digit year", "yyyy"));
        addVariable(new DateValue("yr", "Two digit year", "yy"));
        // RolledDateValue takes a Calendar field; the descriptions show these entries give the
        // previous year, month or day.
        addVariable(new RolledDateValue(Calendar.YEAR, "last_year", "Four digit last year", "yyyy"));
        addVariable(new RolledDateValue(Calendar.YEAR, "last_yr", "Two digit last year", "yy"));
        
        addVariable(new DateValue("month", "Month as number (07)", "MM"));
        addVariable(new DateValue("month_name", "Month as three letter name (Jul)", "MMM"));
        addVariable(new RolledDateValue(Calendar.MONTH, "last_month", "Last month as number (07)", "MM"));
        addVariable(new RolledDateValue(Calendar.MONTH, "last_month_name", "Last month as three letter name (Jul)", "MMM"));
        
        addVariable(new DateValue("day", "Day in month", "dd"));
        addVariable(new DateValue("day_name", "Name of the day (Mon)", "EEE"));
        addVariable(new RolledDateValue(Calendar.DATE, "last_day", "Yesterday", "dd"));
        addVariable(new RolledDateValue(Calendar.DATE, "last_day_name", "Name of yesterday (Mon)", "EEE"));
        
        addVariable(new DateValue("hour12", "Hour in 12-hour format", "hh"));
        addVariable(new DateValue("hour24", "Hour in 24-hour format", "HH"));
        
        addVariable(new DateValue("min", "Minute", "mm"));
        addVariable(new DateValue("sec", "Second", "ss"));
    }

    protected void addVariable(NamedValue value) {
        // Entries are keyed by the NamedValue's name, so adding one with the same name replaces
        // the earlier one.
        super.put(value.name, value);
    }
    
    public synchronized Object get(Object key) {
        if(key instanceof String) {
            String name = (String)key;
            if(name.startsWith("desc.")) {
                // Example: "desc.year" looks up "year" and returns "Four digit year".
                Object value = super.get(name.substring("desc.".length()));
                if(value != null) {
                    return(((NamedValue)value).getDescription());
                } else {
                    return(null);
                }
            }
        }
        
        // Any other key returns the NamedValue's value, or null for an unknown name.
        Object obj = super.get(key);
        if(obj != null) {
            obj = ((NamedValue)obj).getValue();
        }
        
        return(obj);
    }
    
    public String getProperty(String key) {
        String value = (String)get(key);
        // When get finds nothing, the inherited Properties lookup is tried.
        if(value == null) {
            value = super.getProperty(key);
        }
        
        return(value);
    }

}
