package com.torlaria.util;

import java.text.CollationKey;
import java.text.Collator;

/**
 * A SortableList over an array, sorted in place by the text of its elements using a Collator.
 * The array form of CollatedVectorList. This implementation is not synchronized.
 */
public class CollatedArray implements SortableList {

	/**
	 * The array being sorted; the caller's array itself, not a copy.
	 */
	protected Object[] items;

	/**
	 * Cached collation keys of items, built on first use.
	 */
	protected CollationKey[] collationKeys;

	private static final Collator collator;
	static {
		// One collator for all instances, created with the class.
		collator = Collator.getInstance();
		// At IDENTICAL strength, case and accent differences all count, so such texts are never
		// the same.
		collator.setStrength(Collator.IDENTICAL);
	}

	public CollatedArray() {
		this(null);
	}

	public CollatedArray(Object[] items) {
		setItems(items);
	}

	/**
	 * Sets the array used by this list. Cached keys are dropped.
	 */
	public void setItems(Object[] items) {
		this.items = items;
		// A null array gives no keys, so then every index throws.
		this.collationKeys = new CollationKey[items == null ? 0 : items.length];
	}

	public Object getElement(int index) throws ArrayIndexOutOfBoundsException {
		// Returns the collation key, not the stored object; matchesAt and shouldShift take such a
		// key as it is.
		return collationKeyAt(index);
	}

	public boolean sameAt(int index, int otherIndex) throws ArrayIndexOutOfBoundsException {
		return collationKeyAt(index).compareTo(collationKeyAt(otherIndex)) == 0;
	}

	public boolean matchesAt(Object o, int otherIndex) throws ArrayIndexOutOfBoundsException {
		return toKey(o).compareTo(collationKeyAt(otherIndex)) == 0;
	}

	public boolean isOrderedAt(int index, int otherIndex) throws ArrayIndexOutOfBoundsException {
		return collationKeyAt(index).compareTo(collationKeyAt(otherIndex)) < 0;
	}

	public boolean shouldShift(Object o, int otherIndex) throws ArrayIndexOutOfBoundsException {
		CollationKey key = collationKeyAt(otherIndex);
		return toKey(o).compareTo(key) < 0;
	}

	public void setElement(Object element, int index) throws ArrayIndexOutOfBoundsException {
		if (element instanceof CollationKey)
			throw new IllegalArgumentException("Cannot set element to a CollationKey!");
		items[index] = element;
		// The cached key belongs to the old element, so it is dropped and rebuilt when next
		// needed.
		collationKeys[index] = null;
	}

	/**
	 * Same as setElement.
	 */
	public void set(Object element, int index) throws ArrayIndexOutOfBoundsException {
		setElement(element, index);
	}

	public void swap(int index, int otherIndex) throws ArrayIndexOutOfBoundsException {
		Object o = items[index];
		items[index] = items[otherIndex];
		items[otherIndex] = o;
		// Keys move with their elements so the cache stays aligned with items.
		CollationKey k = collationKeys[index];
		collationKeys[index] = collationKeys[otherIndex];
		collationKeys[otherIndex] = k;
	}

	/**
	 * Converts any Object to the text it is sorted by, its toString value.
	 */
	protected String toText(Object o) {
		// A null element throws NullPointerException here.
		return o.toString();
	}

	private CollationKey toKey(Object o) {
		return (o instanceof CollationKey) ? (CollationKey) o : collator.getCollationKey(toText(o));
	}

	private CollationKey collationKeyAt(int index) throws ArrayIndexOutOfBoundsException {
		if (collationKeys[index] == null)
			collationKeys[index] = collator.getCollationKey(toText(items[index]));
		return collationKeys[index];
	}
}
