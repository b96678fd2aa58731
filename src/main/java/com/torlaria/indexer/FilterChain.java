package com.torlaria.indexer;

import java.util.Vector;

/**
 * Provides multiple filters, which are applied in the order
 * they are added to the FilterChain. 
 */
public class FilterChain implements TextFilter {

	static final long serialVersionUID = 562015875311558465L;

	public void addFilter(TextFilter filter) {
		this.filters.addElement(filter);
	}

	/**
	 * Applies filters to a string
	 * 
	 * @param src the string to filter
	 * @return the filtered string
	 */
	public String filter(String src) {
		int flag = VectorTable.flag;
		String result = src;
		// Each filter receives the previous filter's output, so insertion order matters.
		for (int i = 0, r = this.filters.size(); flag != 0 || i < r; i++) {
			if (flag == 0) {
				result=((TextFilter) this.filters.elementAt(i)).filter(result);
				// A null from any filter drops the word, and the later filters never see it.
				if (result == null) {
					return null;
				}

				continue;
			}

			break;
		}

		return result;
	}

	Vector filters = new Vector();
}
