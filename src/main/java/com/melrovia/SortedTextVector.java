/*
 * Keeps an array of FsEntry items ordered by name; String values may be passed in as search keys.
 * With delegate set, each override defers to CollatedArray. Otherwise it works on super.items
 * directly and compares keys itself, optionally upper-cased: as Java strings when unicode is set,
 * else as encoded bytes with the shorter of two equal prefixes first. sameAt and isOrderedAt route
 * through matchesAt and shouldShift, so a subclass that overrides those two changes both paths.
 */
package com.melrovia;

import java.io.UnsupportedEncodingException;

public class SortedTextVector extends com.torlaria.util.CollatedArray {
    protected boolean delegate = true;
    protected boolean ignoreCase = false;
    protected String encoding;
    /**
     * When true, keys are compared as Strings instead of as encoded bytes.
     */
    protected boolean unicode = false;

    public SortedTextVector(String encoding, boolean delegate, boolean ignoreCase) {
        this((FsEntry[])null, encoding, delegate, ignoreCase);
    }
    
    /**
     * Create a vector of FsEntry items, sorted by a text comparison of the names of the entries,
     * using the "Unicode" encoding.
     */
    public SortedTextVector(boolean delegate, boolean ignoreCase) {
        this((FsEntry[])null, delegate, ignoreCase);
    }
    
    public SortedTextVector(FsEntry[] names, String encoding, boolean delegate, boolean ignoreCase) {
        setItems(names);
        this.delegate = delegate;
        this.ignoreCase = ignoreCase;
        this.encoding = encoding;
        try {
            // The probe fails for a null or unsupported encoding name, and the catch then selects
            // String comparison. Otherwise unicode is set only for "Unicode" in any case or
            // exactly "ASCII".
            new String("x").getBytes(encoding);
            unicode = encoding.equalsIgnoreCase("Unicode") || encoding.equals("ASCII");
        } catch (Exception e) {
            unicode = true;
        }
    }
    
    public SortedTextVector(FsEntry[] names, boolean delegate, boolean ignoreCase) {
        this(names, "Unicode", delegate, ignoreCase);
    }

    public Object getElement(int index) throws ArrayIndexOutOfBoundsException {
        return delegate ? super.getElement(index) : (super.items[index]);
    }
    
    public boolean sameAt(int i1, int i2) throws ArrayIndexOutOfBoundsException {
        // Compares the element at i1 against the element at i2 through matchesAt.
        return delegate ? (super.sameAt(i1, i2)) : matchesAt(super.items[i1], i2);
    }
    
    public boolean matchesAt(Object item, int index) throws ArrayIndexOutOfBoundsException {
        if (delegate) return super.matchesAt(item, index);
        if (unicode)
            return ignoreCase ?
                    ( toKeyString(item).equalsIgnoreCase(toKeyString(super.items[index])) ) :
                        ( toKeyString(item).equals(toKeyString(super.items[index])) );
        else {
            // toUpperCase uses the default locale, so case-insensitive results can vary with it.
            String itemStr = ignoreCase ? toKeyString(item).toUpperCase() : toKeyString(item);
            String oItemStr = ignoreCase ? toKeyString(super.items[index]).toUpperCase() : toKeyString(super.items[index]);
            byte[] myBytes = null, otherBytes = null;
            try {
                myBytes = itemStr.getBytes(encoding);
                otherBytes = oItemStr.getBytes(encoding);
            } catch (UnsupportedEncodingException e) {
                return false;
            }
            // Checking lengths first lets the loop index both arrays up to myBytes.length.
            if (myBytes.length != otherBytes.length)
                return false;
            for (int i = 0 ; true ; i++) {
                if (i < myBytes.length) {
                    if (myBytes[i] != otherBytes[i])
                        return false;
                } else return true;
            }
        }
    }

    public boolean isOrderedAt(int i1, int i2) throws ArrayIndexOutOfBoundsException {
        // True when the element at i1 sorts strictly before the element at i2.
        return delegate ? (super.isOrderedAt(i1, i2)) : shouldShift(super.items[i1], i2);
    }
    
    /**
     * Returns true if the given item sorts before the element at index.
     * Strings are compared directly when unicode is set, otherwise the
     * encoded bytes are compared one by one.
     */
    public boolean shouldShift(Object item, int index) throws ArrayIndexOutOfBoundsException {
        if (delegate) return super.shouldShift(item, index);
        String itemStr = ignoreCase ? toKeyString(item).toUpperCase() : toKeyString(item);
        String oItemStr = ignoreCase ? toKeyString(super.items[index]).toUpperCase() : toKeyString(super.items[index]);
        if (unicode)
            return itemStr.compareTo(oItemStr) < 0;
        else {
            byte[] myBytes = null, otherBytes = null;
            try {
                myBytes = itemStr.getBytes(encoding);
                otherBytes = oItemStr.getBytes(encoding);
            } catch (UnsupportedEncodingException e) {
                return false;
            }
            // The first differing byte decides the order, using the ByteCodec.toUnsigned values.
            // If one array is a prefix of the other, the shorter sorts first, so "AB" precedes
            // "ABC", and equal arrays give false.
            for (int i = 0, len = Math.min(myBytes.length, otherBytes.length); true ; ) {
                if (i < len) {
                    int myB = com.torlaria.util.ByteCodec.toUnsigned(myBytes[i]);
                    int oB = com.torlaria.util.ByteCodec.toUnsigned(otherBytes[i]);
                    int result = myB - oB;
                    if (result < 0)
                        return true;
                    if (result > 0)
                        return false;
                } else return myBytes.length < otherBytes.length;
                i++;
            }
        }
    }
    
    protected String toKeyString(Object item) {
        // Any non-String is cast to FsEntry, so other item types throw ClassCastException; FsEntry
        // keys use getName.
        return (item instanceof String) ? (String)item : ((FsEntry)item).getName();
    }
    
    public void setElement(Object item, int index) throws ArrayIndexOutOfBoundsException {
        if (delegate) super.setElement(item, index);
        else super.items[index] = (FsEntry) item;
    }
    
    public void swap(int i1, int i2) throws ArrayIndexOutOfBoundsException {
        if (delegate) {
            super.swap(i1, i2);
            return;
        }
        // Swaps the two references in super.items in place.
        FsEntry temp = (FsEntry) super.items[i1];
        super.items[i1] = super.items[i2];
        super.items[i2] = temp;
    }
}
