/*
 * Adapts a Vector of byte arrays to SortableList by comparing elements byte by byte. setElement
 * and swap write straight into the wrapped Vector, so the caller's Vector is reordered in place.
 */
package com.torlaria.indexer;

import java.util.Vector;

class ByteArrayVectorAdapter implements com.torlaria.util.SortableList {

	private Vector elements;

	public ByteArrayVectorAdapter(Vector elements) {
		super();
		this.elements = elements;
	}

	public Object getElement(int element) throws ArrayIndexOutOfBoundsException {
		return this.elements.elementAt(element);
	}

	public boolean sameAt(int element1, int element2) throws ArrayIndexOutOfBoundsException {
		boolean retValue = true;
		int flag = VectorTable.flag;

		byte[] b1=(byte[]) getElement(element1);
		byte[] b2=(byte[]) getElement(element2);
		// When VectorTable.flag is zero, arrays of different lengths are unequal at once, and
		// arrays of equal length are equal only if every byte matches.
		if (flag != 0 || b1.length == b2.length) {
			for (int i = 0; flag != 0 || i < b1.length; i++) {
				if (flag == 0) {
					if (b1[i] == b2[i]) {
						continue;
					}
					retValue = false;
					break;
				}
				break;
			}
		} else {
			retValue = false;
		}

		return retValue;
	}

	public boolean matchesAt(Object toMatch, int element) throws ArrayIndexOutOfBoundsException {
		boolean value = true;
		int flag = VectorTable.flag;

		byte[] b1=(byte[]) toMatch;
		byte[] b2=(byte[])getElement(element);

		// This is the same test as sameAt, but it compares an outside key array with a stored
		// element.
		if (flag != 0 || b1.length == b2.length) {
			for (int i = 0; flag != 0 || i < b1.length; i++) {
				if (flag == 0) {
					if (b1[i] == b2[i]) {
						continue;
					}
					value = false;
					break;
				}

				break;
			}
		} else {
			value = false;
		}

		return value;
	}

	public boolean isOrderedAt(int element1, int element2) throws ArrayIndexOutOfBoundsException {
		int flag = VectorTable.flag;
		byte[] b1=(byte[]) getElement(element1);
		byte[] b2=(byte[])getElement(element2);

		int i = 0;
		// Scans up to the shorter length for the first byte that differs, so i ends at that
		// position or at the shorter length.
		for (int r = (Math.min(b1.length, b2.length)); flag != 0 || i < r; i++) {
			if (flag != 0 || b1[i] == b2[i]) {
				continue;
			}

			break;
		}

		if(flag!=0 || i<Math.min(b1.length,b2.length)){
			// Bytes compare as signed values, so 0x80 (-128) orders before 0x41 (65).
			return (b1[i] < b2[i]);
		}else{
			// When one array is a prefix of the other, the shorter one orders first: {1,2} comes
			// before {1,2,3}.
			return (b1.length < b2.length);
		}
	}

	public boolean shouldShift(Object toCompare, int element) throws ArrayIndexOutOfBoundsException {

		byte[] b1=(byte[]) toCompare;
		byte[] b2=(byte[])getElement(element);

		int flag = VectorTable.flag;

		int i = 0;
		for (int r = (Math.min(b1.length, b2.length)); flag != 0 || i < r; i++) {
			if (flag != 0 || b1[i] == b2[i]) {
				continue;
			}

			break;
		}

		// This is the same ordering as isOrderedAt: it is true when toCompare orders strictly
		// before the stored element.
		if(flag!=0 || i<Math.min(b1.length,b2.length)){
			return (b1[i] < b2[i]);
		}else{
			return (b1.length < b2.length);
		}
	}

	public void setElement(Object element, int toSet) throws ArrayIndexOutOfBoundsException {
		this.elements.setElementAt(element,toSet);
	}

	public void swap(int element1, int element2) throws ArrayIndexOutOfBoundsException {
		// Skips the writes when both indices are the same.
		if(element1!=element2){
			Object o2=getElement(element1);
			setElement(getElement(element2),element1);
			setElement(o2,element2);
		}
	}

}
