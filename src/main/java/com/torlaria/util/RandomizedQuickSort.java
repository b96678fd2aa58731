package com.torlaria.util;

import java.util.Random;

/**
 * Class RandomizedQuickSort.
 */
public class RandomizedQuickSort implements Sorter {
	private static final int cutoff = 4;
	private static final Sorter fallbackSorter = new InsertionSorter();
	private static final Random random = new Random();
	protected boolean randomPivot = true;

	/**
	 * Constructor for RandomizedQuickSort.
	 * randomPivot = true;
	 */
	public RandomizedQuickSort() {
		this(true);
	}

	/**
	 * Constructor for RandomizedQuickSort.
	 */
	public RandomizedQuickSort(boolean b) {
		randomPivot = b;
	}

	/**
	 * Method sort
	 *
	 * @param  list                       SortableList
	 * @param  lo                         int
	 * @param  hi                         int
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public void sort(SortableList list, int lo, int hi) throws ArrayIndexOutOfBoundsException {
		if (lo >= hi)
			return;
		// Ranges smaller than cutoff go to insertion sort, where partitioning gains nothing.
		if (hi - lo + 1 < cutoff) {
			fallbackSorter.sort(list, lo, hi);
			return;
		}
		if (randomPivot)
			list.swap(lo, lo + (Math.abs(random.nextInt())) % (hi - lo + 1));
		Object pivot = list.getElement(lo);
		int i = lo;
		int k = hi + 1;
		// Elements that shift or match the pivot end up to its left, the rest to its right.
		while (i < k) {
			// move k down past elements that shift or match against the pivot
			do
				k--;
			while (k > lo && (list.shouldShift(pivot, k) || list.matchesAt(pivot, k)));
			// move i up to the next element that shifts or matches against the pivot
			do
				i++;
			while (i <= hi && !list.shouldShift(pivot, i) && !list.matchesAt(pivot, i));
			if (i < k)
				list.swap(i, k);
		}

		// k is the pivot's final position; it is excluded from both recursive halves.
		if (lo != k)
			list.swap(lo, k);
		sort(list, lo, k - 1);
		sort(list, k + 1, hi);
	}
}
