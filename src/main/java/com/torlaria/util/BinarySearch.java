package com.torlaria.util;

/**
 * Class BinarySearch.
 *
 */
public class BinarySearch {
	/**
	 * Constructor for BinarySearch.
	 */
	public BinarySearch() {
	}

	/**
	 * Method binarySearch
	 *
	 * @param  oa   Object
	 * @param  list SortableList
	 * @param  l    int
	 * @param  u    int
	 * @return int
	 */
	public static int binarySearch(Object oa, SortableList list, int l, int u) {
		while (true)
			if (l > u)
				return -1;
			else {
				// For very large bounds, l + u can overflow int.
				int i = (l + u) / 2;
				if (list.matchesAt(oa, i))
					return i;
				if (list.shouldShift(oa, i))
					u = i - 1;
				else
					l = i + 1;
			}
	}
}
