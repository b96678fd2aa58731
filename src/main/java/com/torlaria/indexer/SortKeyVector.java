/*
 * Compares SearchResult elements by score for the sorting base class. matchesAt is true for equal
 * scores. shouldShift is true when the compared result's score is strictly greater than the stored
 * one's.
 */
package com.torlaria.indexer;

import java.util.Vector;

final class SortKeyVector extends com.torlaria.util.AbstractSortableList {

	SortKeyVector(Vector elements) {
		super(elements);
	}

	public boolean matchesAt(Object toMatch, int element) throws ArrayIndexOutOfBoundsException {
		return ((SearchResult) toMatch).score == ((SearchResult) getElement(element)).score;
	}

	public boolean shouldShift(Object toCompare, int element) throws ArrayIndexOutOfBoundsException {
		return ((SearchResult) toCompare).score > ((SearchResult) getElement(element)).score;
	}
}
