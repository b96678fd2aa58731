package com.torlaria.util;

import java.util.Vector;

/**
 *
 * Implements all functionality of SortableList, except the 
 * algorithm used to compare two entries.
 */
public abstract class AbstractSortableList implements SortableList {
	
	/**
	 * This field is package-private and is read directly by the methods of this class.
	 */
	Vector elements;

	/**
	 * Constructor to use a given vector.
	 * 
	 * @param elements Vector to use.
	 */
	public AbstractSortableList(Vector elements) {
		// The Vector is kept as given, so changes made through this list are visible to every
		// other holder of the same Vector.
		this.elements = elements;
	}
	
	/**
	 * Returns the object for the entry at <CODE>index</CODE>.
	 * 
	 * @param index	a valid index to the list
	 * 
	 * @return The Object at position <CODE>index</CODE> in the list.
	 * @exception	ArrayIndexOutOfBoundsException	
	 *          If <CODE>index</CODE> is outside the valid range
	 *			(as defined by the list length).
	 */
	public Object getElement(int index)
		throws ArrayIndexOutOfBoundsException
	{
		// The stored object is returned unchanged, so subclasses compare raw elements in matchesAt
		// and shouldShift.
		return elements.elementAt(index);
	}
	
	/**
	 * Compares (and matches) the element at <CODE>displayIndex</CODE> 
	 * to the element at <CODE>modelIndex</CODE>, returning true if 
	 * the elements represent the same ordered position.
	 * 
	 * @param displayIndex	a valid index to the list
	 * @param modelIndex a valid index to the list
	 * 
	 * @return       <CODE>true</CODE> if the element at <CODE>displayIndex</CODE>
	 *               is the same ordered position as the element at <CODE>modelIndex</CODE>,
	 *               <CODE>false</CODE> otherwise.
	 * @exception	ArrayIndexOutOfBoundsException	
	 *          If <CODE>displayIndex</CODE> or <CODE>modelIndex</CODE> 
	 *          are outside the valid range (as defined by the list length).
	 */
	public boolean sameAt(int displayIndex, int modelIndex)
		throws ArrayIndexOutOfBoundsException 
	{
		// Equality is defined only by matchesAt, so a subclass changes it by overriding that
		// single method.
		return(matchesAt(getElement(displayIndex), modelIndex));
	}
		
	/**
	 * Compares <CODE>matchElement</CODE> 
	 * to the element at <CODE>modelIndex</CODE>, returning true if 
	 * they represent the same ordered position.
	 * 
	 * @param matchElement	The object to match.
	 * @param modelIndex a valid index to the list
	 * 
	 * @return       <CODE>true</CODE> if <CODE>matchElement</CODE>
	 *               is the same ordered position as the element at <CODE>modelIndex</CODE>,
	 *               <CODE>false</CODE> otherwise.
	 * @exception	ArrayIndexOutOfBoundsException	
	 *          If <CODE>modelIndex</CODE> is outside the valid range (as defined by the list length).
	 */
	public abstract boolean matchesAt(Object matchElement, int modelIndex)
		throws ArrayIndexOutOfBoundsException;

	/**
	 * Compares the element at <CODE>index</CODE> to the element
	 * at <CODE>compareIndex</CODE>, and returns <CODE>true</CODE>
	 * iff the element at <CODE>index</CODE> is ordered before it.
	 * 
	 * @param index	a valid index to the list
	 * @param compareIndex another valid index to the list
	 * 
	 * @return       <CODE>true</CODE> if the element at <CODE>index</CODE>
	 *               comes before the element at <CODE>compareIndex</CODE>,
	 *               <CODE>false</CODE> otherwise.
	 * @exception	ArrayIndexOutOfBoundsException	
	 *          If <CODE>index</CODE> or <CODE>compareIndex</CODE> 
	 *          are outside the valid range (as defined by the list length).
	 */
	public boolean isOrderedAt(int index, int compareIndex)
		throws ArrayIndexOutOfBoundsException 
	{
		// Ordering is defined only by shouldShift, so isOrderedAt and shouldShift always agree.
		return(shouldShift(getElement(index), compareIndex));
	}
	
	/**
	 * Compares an object to the element at <CODE>compareIndex</CODE>.
	 * @param object to compare to.
	 * @param compareIndex another valid index to the list
	 * @return <CODE>true</CODE> if <CODE>object</CODE> is ordered before the element
	 *         at <CODE>compareIndex</CODE>, <CODE>false</CODE> otherwise.
	 */
	public abstract boolean  shouldShift(Object object, int compareIndex)
		throws ArrayIndexOutOfBoundsException;
		
	/**
	 * Replaces the element at <CODE>index</CODE> with <CODE>element</CODE>.
	 * Stores this element at <CODE>index</CODE>.
	 *
	 * @param element Object that will reside at <CODE>index</CODE>.
	 * @param index the place to store it in the list; the previous element
	 *                at <CODE>index</CODE> is removed.
	 * @exception ArrayIndexOutOfBoundsException	If <CODE>index</CODE> 
	 *          is negative.
	 */
	public void setElement(Object element, int index)
		throws ArrayIndexOutOfBoundsException
	{
		// Vector.setElementAt also throws when index is equal to or greater than the size, not
		// only when it is negative; it never grows the Vector.
		elements.setElementAt(element, index);
	}

	/**
	 * Sets the vector of the underlying elements.
	 * 
	 * Subclasses should refresh any internal caches as necessary when this is called.
	 * @param elements
	 */
	public void setElements(Vector elements) {
		// Subclasses that cache derived data must override this method and clear that data.
		this.elements = elements;
	}

	/**
	 * Swaps the values as <CODE>index</CODE> and <CODE>compareIndex</CODE>.
	 *
	 * @param index	index to swap with another
	 * @param compareIndex another
	 * @exception	ArrayIndexOutOfBoundsException	If indexes are incorrect.
	 */
	public void swap(int index, int compareIndex)
		throws ArrayIndexOutOfBoundsException
	{
		if(index == compareIndex)
			return;
			
		// An index out of range throws from elementAt before anything has been written, so a
		// failed swap leaves the list unchanged.
		Object o = elements.elementAt(index);
		elements.setElementAt(elements.elementAt(compareIndex), index);
		elements.setElementAt(o, compareIndex);
	}

}
