package com.torlaria.util;

/** This implements a simple insertion sorter. It is good for presorted
 * or nearly presorted data, with a time complexity of O(n) to O(n**2). */
public class InsertionSorter implements Sorter {
    /** Sorts the specified list between min and max inclusive, with a time
        complexity of O(n**2). */
    public void sort
      (SortableList list,
       int          min,
       int          max) throws ArrayIndexOutOfBoundsException
    {
        // Empty or single-element ranges are already sorted.
        if (min >= max) return;
        int limit = min + 1;
        for (;;) {
            if (limit > max) return;
            Object entry = list.getElement(limit);
            // Shift the entry left one swap at a time until shouldShift says it belongs after
            // index i.
            for (int i = limit-1;i>=min;i--) {
                if (!list.shouldShift(entry, i)) {
                    break;
                }
                list.swap(i,i+1);
            }
            ++limit;
        }
    }
}
