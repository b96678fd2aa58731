package com.torlaria.util;

/**
 * Container class; pairs an index with an Object.
 *
 */
class IndexedValue {
	/**
	 * Plain holder; index has no range check here.
	 */
	int index;
	Object value;
}
