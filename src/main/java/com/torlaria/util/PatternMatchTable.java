package com.torlaria.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Table mapping wildcard patterns to data items.  A pattern may contain
 * one "*" wildcard; a pattern without one only matches exactly.
 * 
 * A lookup returns the item of an exact match at once; otherwise the item
 * of the pattern with the highest match score wins, where a matching suffix
 * weighs more than a matching prefix.  Among equal scores the pattern added
 * first wins.
 *
 */
public class PatternMatchTable implements Serializable {
	static final long serialVersionUID = -4514398979627858321L;

	/**
	 * table holds the values; list keeps insertion order so ties in lookup go to the pattern added
	 * first.
	 */
	Hashtable table = new Hashtable();
	Vector list = new Vector();

	/**
	 * Method clone
	 *
	 * @return Object
	 */
	public Object clone() {
		PatternMatchTable t = new PatternMatchTable();
		// Both copies are shallow: keys and values are shared with this table.
		t.table = (Hashtable) table.clone();
		t.list = (Vector) list.clone();
		return t;
	}

	/**
	 * Method elements
	 *
	 * @return Enumeration
	 */
	public Enumeration elements() {
		return table.elements();
	}

	/**
	 * Method equals
	 *
	 * @param  a Object
	 * @return boolean
	 */
	public boolean equals(Object a) {
		if (!(a instanceof PatternMatchTable))
			return false;
		PatternMatchTable tab = (PatternMatchTable) a;
		Hashtable t = tab.table;
		if (t.size() != table.size())
			return false;
		Enumeration enumv = table.keys();
		while (enumv.hasMoreElements()) {
			Object key = enumv.nextElement();
			// Compares values only through this table's keys; sizes were checked first so a
			// missing key yields a null compare.
			if (!table.get(key).equals(tab.table.get(key)))
				return false;
		}
		return true;
	}

	/**
	 * Method get
	 *
	 * @param  key PatternMatch
	 * @return Object
	 */
	public Object get(PatternMatch key) {
		return table.get(key);
	}

	/**
	 * Method lookup
	 *
	 * @param  s String
	 * @return Object
	 */
	public Object lookup(String s) {
		// Starting at zero means a pattern scoring zero, such as "*", can never win.
		int score = 0;
		PatternMatch best = null;
		for (int i = 0; i < list.size(); i++) {
			PatternMatch p = (PatternMatch) list.elementAt(i);
			int t = p.matchScore(s);
			// Strict greater-than keeps the earliest pattern among equal scores.
			if (t > score) {
				score = t;
				if (t == Integer.MAX_VALUE)
					return table.get(p);
				best = p;
			}
		}
		return best == null ? null : table.get(best);
	}

	/**
	 * Method keys
	 *
	 * @return Enumeration
	 */
	public Enumeration keys() {
		return table.keys();
	}

	/**
	 * Method put
	 *
	 * @param key   PatternMatch
	 * @param value Object
	 */
	public void put(PatternMatch key, Object value) {
		// Putting an existing key again replaces the value and keeps its original list entry.
		if (table.put(key, value) == null)
			list.addElement(key);
	}

	/**
	 * Method remove
	 *
	 * @param key PatternMatch
	 */
	public void remove(PatternMatch key) {
		table.remove(key);
		list.removeElement(key);
	}
}
