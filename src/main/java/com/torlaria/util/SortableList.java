package com.torlaria.util;

/** This abstracts the Sorter classes from the actual list implementation. */
public interface SortableList {
    /** @param index a valid index of the list.
     * @return the element at the index. */
    Object getElement(int index) throws ArrayIndexOutOfBoundsException;

    /** True if location is same as destination location.
     * @param location a valid index of the list.
     * @param destination a valid index of the list. */
    boolean sameAt(int location, int destination) throws ArrayIndexOutOfBoundsException;

    /** True if the entry at destination matches comparison.
     * @param destination a valid index of the list. */
    boolean matchesAt(Object comparison, int destination) throws ArrayIndexOutOfBoundsException;

    /** True if location is same or greater than destination.
     * @param location a valid index of the list.
     * @param destination a valid index of the list. */
    boolean isOrderedAt(int location, int destination) throws ArrayIndexOutOfBoundsException;

    /** True if comparison should precede the entry at destination.
     * @param destination a valid index of the list.
     * @return true if the entries need to be swapped. */
    boolean shouldShift(Object comparison, int destination) throws ArrayIndexOutOfBoundsException;

    /** Set the specified object in the list at the specified index.
     * @param index a valid index of the list. */
    void setElement(Object obj, int index) throws ArrayIndexOutOfBoundsException;

    /** Swap the objects in the list with indices index1 and index2.
     * @param index1 a valid index of the list.
     * @param index2 a valid index of the list. */
    void swap(int index1, int index2) throws ArrayIndexOutOfBoundsException;
}
