package com.torlaria.util;

import java.text.CollationKey;
import java.text.Collator;
import java.util.Vector;

/**
 * A SortableList implementation that sorts String objects
 * using a Collator.
 * This implementation is not synchronized.
 */
public class CollatedVectorList implements SortableList {

	/**
	 * Storage for elements
	 */
	protected Vector elements;
	
	/**
	 * Cached representation of elements objects.
	 * This essentially caches the collation keys
	 * used for comparing Strings, which can be
	 * costly to regenerate.
	 */
	protected Vector collationKeys;
	
	/**
	 * The Collator object used by this list
	 */
	private static final Collator collator;
	static {
		// One shared Collator serves every list; it is configured once here and never changed
		// afterwards.
		collator = Collator.getInstance();
		// IDENTICAL strength lets strings that differ only in case or accents still compare as
		// different, so sameAt is true only for fully equal text under this collator.
		collator.setStrength(Collator.IDENTICAL);
	}
	
	/**
	 * Create an empty CollatedVectorList.
	 */
	public CollatedVectorList() {
		// A null Vector is stored as is, so any element access on a list built this way throws
		// NullPointerException until setElements is called.
		this(null);
	}
	
	/**
	 * Create a CollatedVectorList with the given elements.
	 */
	public CollatedVectorList(Vector elements) {
		// setElements replaces this Vector right away; it is created here only so the field is
		// never null.
		collationKeys = new Vector();
		setElements(elements);
	}
	
	/**
	 * Returns the element at <CODE>index</CODE>.
	 * A collator is used to retrieve and convert
	 * the element to a CollationKey.
	 * The first time this method is called on 
	 * an index, this method may be slow, but 
	 * after that it will be fast.
	 * 
	 * @param index the position of the element to retrieve
	 * 
	 * @return the object corresponding to the element
	 * 
	 * @exception ArrayIndexOutOfBoundsException
	 *     if <CODE>index</CODE> is not within the valid
	 *     range.
	 */
	public Object getElement(int index)
		throws ArrayIndexOutOfBoundsException
	{
		// This returns the CollationKey and not the stored object, so callers get a value that
		// matchesAt and shouldShift can use directly without converting it again.
		return collationKeyAt(index);
	}

	/**
	 * Compares the element at <CODE>index</CODE> to the element
	 * at <CODE>otherIndex</CODE>, returning true if the elements
	 * are the same (that is, both represent the same ordered position).
	 * Uses the <CODE>collator</CODE> to compare the strings.
	 * 
	 * @param index	a valid index to the list
	 * @param otherIndex a valid index to the list
	 * 
	 * @return       <CODE>true</CODE> if the element at <CODE>index</CODE>
	 *               has the same order as the element at <CODE>otherIndex</CODE>.
	 * @exception	ArrayIndexOutOfBoundsException If either <CODE>index</CODE> 
	 * or <CODE>otherIndex</CODE> are 
	 *				outside the valid range (for example, if the list is empty).
	 */
	public boolean sameAt(int index, int otherIndex)
		throws ArrayIndexOutOfBoundsException 
	{
		// Both keys come from the cache, so repeated comparisons during a sort build each key at
		// most once per index.
		CollationKey keyOne = collationKeyAt(index);
		CollationKey keyTwo = collationKeyAt(otherIndex);
		
		return keyOne.compareTo(keyTwo) == 0;
	}
	
	/**
	 * Compares the object <CODE>o</CODE> to the element at <CODE>otherIndex</CODE>, 
	 * returning <CODE>true</CODE> if the object is the same (that is, both represent 
	 * the same ordered position). The String value of <CODE>o</CODE> is used with a 
	 * collator to determine sameness. However, to speed up operation, if <CODE>o</CODE> 
	 * is already a CollationKey (e.g. retrieved by calling <CODE>getElement</CODE>), 
	 * then this object is used directly.
	 * 
	 * @param o A String, a CollationKey, or an Object whose toString value represents a String.
	 * @param otherIndex a valid index to the list
	 * 
	 * @return	<CODE>true</CODE> if <CODE>o</CODE> has the same order as the element at <CODE>otherIndex</CODE>,
	 *          <CODE>false</CODE> otherwise. 
	 * @exception	ArrayIndexOutOfBoundsException If <CODE>otherIndex</CODE> is 
	 * 				outside the valid range (for example, if the list is empty).
	 */
	public boolean matchesAt(Object o, int otherIndex)
		throws ArrayIndexOutOfBoundsException
	{
		// A CollationKey passed in is used as is; any other object, including a String, is
		// converted through toText and the collator on every call.
		Object otherKey = null;
		CollationKey collationKey = collationKeyAt(otherIndex);
		if(o instanceof CollationKey) {
			// The key must come from this class's collator, because keys from different collators
			// do not compare meaningfully.
			otherKey = (CollationKey)o;
		}
		else {
			// A null o makes toText throw NullPointerException.
			otherKey = collator.getCollationKey(toText(o));
		}
		
		return ((CollationKey)otherKey).compareTo(collationKey) == 0;
	}
	
	/**
	 * Compares the element at <CODE>index</CODE> to the element
	 * at <CODE>otherIndex</CODE>, returning true if the element
	 * at <CODE>index</CODE> is ordered to be before
	 * the element at <CODE>otherIndex</CODE>.
	 * Uses the <CODE>collator</CODE> to compare the strings.
	 * 
	 * @param index	a valid index to the list
	 * @param otherIndex a valid index to the list
	 * 
	 * @return       <CODE>true</CODE> if the element at <CODE>index</CODE>
	 *               is ordered before the element at <CODE>otherIndex</CODE>
	 * @exception	ArrayIndexOutOfBoundsException If either <CODE>index</CODE> 
	 * or <CODE>otherIndex</CODE> are 
	 *				outside the valid range (for example, if the list is empty).
	 */
	public boolean isOrderedAt(int index, int otherIndex)
		throws ArrayIndexOutOfBoundsException 
	{
		CollationKey keyOne = collationKeyAt(index);
		CollationKey keyTwo = collationKeyAt(otherIndex);
		
		return keyOne.compareTo(keyTwo) < 0;
	}
	
	/**
	 * Compares the object <CODE>o</CODE> to the element at <CODE>otherIndex</CODE>, 
	 * returning <CODE>true</CODE> if the object should appear before the element in 
	 * order. The String value of <CODE>o</CODE> is used with a collator to determine
	 * sameness. However, to speed up operation, if <CODE>o</CODE> is already a 
	 * CollationKey (e.g. retrieved by calling <CODE>getElement</CODE>), then this 
	 * object is used directly.
	 * 
	 * @param o A String, a CollationKey, or an Object whose toString value represents a String.
	 * @param otherIndex a valid index to the list
	 * 
	 * @return	<CODE>true</CODE> if <CODE>o</CODE> should be before <CODE>otherIndex</CODE>,
	 *          <CODE>false</CODE> otherwise. 
	 * @exception	ArrayIndexOutOfBoundsException If <CODE>otherIndex</CODE> is 
	 * 				outside the valid range (for example, if the list is empty).
	 */
	public boolean shouldShift(Object o, int otherIndex)
		throws ArrayIndexOutOfBoundsException
	{
		Object otherKey = null;
		// The cached key for otherIndex is looked up before o is converted, so a bad index throws
		// before any work is spent on o.
		CollationKey collationKey = collationKeyAt(otherIndex);
		if(o instanceof CollationKey) {
			otherKey = (CollationKey)o;
		}
		else {
			otherKey = collator.getCollationKey(toText(o));
		}
		
		// A strict less-than means equal keys never shift, which keeps equal elements in their
		// current relative order.
		return ((CollationKey)otherKey).compareTo(collationKey) < 0;
	}
	
	// internal use only -- note: this method creates a new
	// String on every call
	
	/**
	 * Internal use only.
	 */
	protected String elementAsString(int index)
		throws ArrayIndexOutOfBoundsException
	{
		// This reads the live element each time, so it must only be called when the cached key is
		// missing or stale.
		return toText(elements.elementAt(index));
	}
	
	/**
	 * Called internally when the default implementation of <CODE>elementAsString</CODE>
	 * can't be used.
	 * This method converts any Object to a String using the value of its
	 * <CODE>toString</CODE> method.
	 *  
	 * @param o an Object for which to return the text representation.
	 * 
	 * @return the text representation of the Object o
	 */
	protected String toText(Object o) {
		// A null element throws NullPointerException here.
		String text = o.toString();
		return text;
	}
	
	// returns cached collationKey or creates a new one if
	// necessary.
	private CollationKey collationKeyAt(int index)
		throws ArrayIndexOutOfBoundsException
	{
		// make sure collationKeys is large enough to hold this
		// index
		while(collationKeys.size() <= index) {
			// Padding with nulls happens before the element is read, so an out-of-range index can
			// still enlarge the cache with empty slots before elementAt throws.
			collationKeys.addElement(null);
		}
		
		// A null slot means either the key was never built or it was invalidated by setElement.
		CollationKey key = (CollationKey)collationKeys.elementAt(index);
		if(key == null) {
			// get value at index and make a collationKey
			key = collator.getCollationKey(elementAsString(index));
			
			// place this key in the cache at index
			collationKeys.setElementAt(key, index);
		}
		
		return key;
	}
	
	/**
	 * Sets the elements used by this list.
	 */
	public void setElements(Vector elements) {
		// Keys cached for the old Vector are dropped so that none of them is paired with a new
		// element.
		this.elements = elements;
		
		// invalidate old collationKeys
		this.collationKeys = new Vector();
	}

	/**
	 * Replaces the element at <CODE>index</CODE> with <CODE>element</CODE>.
	 * Clears the cached collation key at <CODE>index</CODE>.
	 * 
	 * @param element the new entry
	 * @param index the place to store it in the list; the previous element
	 *                at <CODE>index</CODE> is removed.
	 * 
	 * @exception ArrayIndexOutOfBoundsException if the list's contents cannot hold
	 *            <CODE>index</CODE> elements
	 */
	public void setElement(Object element, int index)
		throws ArrayIndexOutOfBoundsException
	{
		// Storing a key in place of a string would break elementAsString, which needs the original
		// text.
		if(element instanceof CollationKey)
			throw new IllegalArgumentException(
				"Cannot set element to a CollationKey!");
			
		// The element is written before the cache is touched, so a bad index throws without
		// leaving the cache changed.
		elements.setElementAt(element, index);
		
		// make sure collationKeys is large enough to hold this
		// index
		while(collationKeys.size() <= index) {
			collationKeys.addElement(null);
		}
		
		// Only this index is cleared, and its key is rebuilt the next time it is read.
		collationKeys.setElementAt(null, index);
		// will be constructed later on
	}

	/**
	 * Swaps the values as <CODE>index</CODE> and <CODE>otherIndex</CODE>.
	 * 
	 * @param index	an index into the list
	 * @param otherIndex another index into the list
	 * @exception	ArrayIndexOutOfBoundsException if the indices cannot be used with this list,
	 *              that is, if they are negative, or they are greater than the length of the
	 *              list.
	 */
	public void swap(int index, int otherIndex)
		throws ArrayIndexOutOfBoundsException
	{
		// Returning early on equal indices skips needless writes and cache growth.
		if(index == otherIndex)
			return;
			
		// swap in elements vector
		Object o = elements.elementAt(index);
		// Elements are swapped before the cache, so a bad index throws before the keys can get out
		// of step with the elements.
		elements.setElementAt(elements.elementAt(otherIndex), index);
		elements.setElementAt(o, otherIndex);
		
		// swap in collationKeys vector
		
		// make sure collationKeys is large enough to hold this
		// index
		while(collationKeys.size() <= index) {
			collationKeys.addElement(null);
		}
		while(collationKeys.size() <= otherIndex) {
			collationKeys.addElement(null);
		}
		
		// After the padding loops both indices are always within the cache, so these range checks
		// always pick the cached entry.
		o = (index < collationKeys.size())
			? (Object)collationKeys.elementAt(index)
			: (Object)null;
		
		collationKeys.setElementAt((otherIndex < collationKeys.size()) ? (Object)collationKeys.elementAt(otherIndex) : (Object)null, index);
		// Cached keys travel with their elements, so no key has to be rebuilt after a swap.
		collationKeys.setElementAt(o, otherIndex);
	}
}
