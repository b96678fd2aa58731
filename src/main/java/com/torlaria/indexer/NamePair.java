/*
 * Holds two strings as a fixed pair read through getters; the fields are protected so subclasses
 * can reach them.
 */
package com.torlaria.indexer;

public class NamePair {
    protected String first, second;

    public NamePair(final String first, final String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return this.second;
    }

    public String getFirst() {
        return this.first;
    }
}
