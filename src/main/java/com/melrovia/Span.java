/*
 * Groups a start, a count and a BaseEntry node as one value.
 */
package com.melrovia;

class Span {

	public Span(int start, int count, BaseEntry node)
	{
		this.start = start;
		this.count = count;
		this.node = node;
	}

	int start;
	int count;
	BaseEntry node;
}
