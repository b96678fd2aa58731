/*
 * Keeps the parent's sorted name vector but, when not delegating, encodes both keys with the
 * configured encoding and lets StringCollator decide equality and order from those bytes. In
 * delegate mode both tests defer to SortedTextVector.
 */
package com.melrovia;

import java.io.UnsupportedEncodingException;

public class ByteSortedTextVector extends SortedTextVector {
    public ByteSortedTextVector(String encoding, boolean delegate, boolean ignoreCase) {
        super(encoding, delegate, ignoreCase);
    }

    public ByteSortedTextVector(boolean delegate, boolean ignoreCase) {
        super(delegate, ignoreCase);
    }

    public ByteSortedTextVector(FsEntry[] names, String encoding, boolean delegate, boolean ignoreCase) {
        super(names, encoding, delegate, ignoreCase);
    }

    public ByteSortedTextVector(FsEntry[] names, boolean delegate, boolean ignoreCase) {
        super(names, delegate, ignoreCase);
    }

    /**
     * ignoreCase is not applied on this path; an unsupported encoding makes every pair unequal.
     */
    public boolean matchesAt(Object item, int index) throws ArrayIndexOutOfBoundsException {
        if (delegate) return super.matchesAt(item, index);
        byte[] myBytes = null, otherBytes = null;
        try {
            myBytes = toKeyString(item).getBytes(encoding);
            otherBytes = toKeyString(super.items[index]).getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        return StringCollator.weightsEqual(myBytes, otherBytes);
    }

    /**
     * True when the item's encoded key sorts before the element at index by
     * StringCollator.compare; an unsupported encoding returns false.
     */
    public boolean shouldShift(Object item, int index) throws ArrayIndexOutOfBoundsException {
        if (delegate) return super.shouldShift(item, index);
        byte[] myBytes = null, otherBytes = null;
        try {
            myBytes = toKeyString(item).getBytes(encoding);
            otherBytes = toKeyString(super.items[index]).getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        return StringCollator.compare(myBytes, otherBytes) < 0;
    }
}
