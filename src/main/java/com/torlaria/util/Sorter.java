package com.torlaria.util;

/** A sorting algorithm over a SortableList. */
public interface Sorter {
    /** Sorts the specified list between min and max inclusive. */
    void sort(SortableList list, int min, int max) throws ArrayIndexOutOfBoundsException;
}
