package com.torlaria.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * MultiMap is a mapping from keys to multiple values.
 * It implements the <code>put</code> method as an accumulation of values.
 */

public class MultiMap extends Hashtable {

	/**
	 * If the key exists, appends the value to the vector of values
	 * for the key.  If the key does not exist, creates a new vector
	 * of values for the key and sets it.  The vector of values is
	 * returned.
	 *
	 * @param key A key.
	 * @param value A value.
	 *
	 * @return A vector of all values for the key.
	 */
	public Object put(Object key, Object value) {
		// see if there's a vector for that key already...
		Vector el = (Vector)get(key);

		// if not, set one...
		if(el == null) {
			// The Vector stored for a key is returned and shared with the caller, so changes to it
			// show up in the map.
			el = new Vector();
			super.put(key, el);
		}

		// chain this value to the end of the list...
		el.addElement(value);

		// This returns the accumulated values instead of the previous value, unlike Hashtable.put.
		return el;
	}

	public void removeValue(Object key, Object value) {
		Vector values = (Vector)get(key);
		if(values == null) return;

		// Only the first equal occurrence is removed; duplicates of the same value remain.
		values.removeElement(value);

		// An empty list is removed so that get returns null instead of an empty Vector.
		if(values.size() == 0)
			remove(key);
	}

}
