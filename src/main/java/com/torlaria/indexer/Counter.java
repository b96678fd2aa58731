/*
 * Holds a mutable int count whose set-style operations each return a new Counter. Union adds the
 * two values, and intersect takes the smaller one. Difference subtracts and returns null when the
 * result is not positive.
 */
package com.torlaria.indexer;

import java.io.Serializable;

/**
 * Counter provides a simple mutable integer
 */
public final class Counter implements Serializable, SetOperations,Cloneable {

    int value = 0;

    public Counter(int seedValue) {
        value = seedValue;
    }

    public Object clone() {
        return new Counter(value);
    }

	static final long serialVersionUID = -3234921533278844128L;
    /*
     * return the current value
     */
    public int getValue() {
        return value;
    }
    
    public void increment() {
        value++;
    }

    public void add(int val) {
        value += val;
    }

    /*
     * Set-ish operations to use with Maps
     */
    public Object intersect(Object value) {
        return new Counter(Math.min(this.value, ((Counter)value).getValue()));
    }
    
    public Object difference(Object value) {
        int newSize = this.value - ((Counter)value).getValue();
        // Examples: 5 minus 3 gives a Counter of 2, while 3 minus 3 or 3 minus 5 gives null, so
        // callers must handle a null result.
        if (newSize > 0) {
            return new Counter(newSize);
        } else {
            return null;
        }
    }
    
    public Object union(Object value) {
        // The sum wraps around on int overflow.
        return new Counter(this.value + ((Counter)value).getValue());
    }    
}
