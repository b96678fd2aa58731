/*
 * A serializable pair of strings used as a hash key. Equality compares both strings, and the hash
 * adds their hashes, so ("a","b") and ("b","a") collide but stay unequal.
 */
package com.torlaria.indexer;

import java.io.Serializable;

final class StringPair implements Serializable {

    public StringPair(final String first, final String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof StringPair == false) return false;
        final StringPair sp = (StringPair) obj;
        // Both fields must be non-null, or equals and hashCode throw NullPointerException.
        return this.first.equals(sp.first) && this.second.equals(sp.second);
    }

    @Override
    public int hashCode() {
        return this.first.hashCode() + this.second.hashCode();
    }

    public String first, second;

    static final long serialVersionUID = -6017568418557765332L;
}
