package com.torlaria.util;

/**
 * Container class; binds a name with an Object.
 *
 */

class NameValuePair {
	/**
	 * Plain holder; either field may be null.
	 */
	String name;
	Object value;
}
