package com.torlaria.util;

/** A base class for a named value. */
abstract class NamedValue {
    /**
     * Fields are package-visible so subclasses in this package can read them directly.
     */
    String name;
    String description;

    public NamedValue(String name, String description) {
        this.name = name;
        this.description = description;
    }
   /** @return the value. */
    public abstract String getValue();

   /** @return the Description of this NamedValue.*/
    public String getDescription() {
        return description;
    }
   /** A toString() method that returns getValue(). */
    public String toString() { return getValue(); }
}
