package com.torlaria.util;

import java.util.Enumeration;

/**
 * Utility for concatenating two Enumeration objects as one continuous stream.
 * This utility treats the "first" enumeration as the primary item in the list
 * followed sequentially by any elements from the "second" enumeration.
 */
public class ConcatEnumeration implements Enumeration 
{
	/**
	 * Either enumeration may be null. A null one counts as empty in hasMoreElements.
	 */
	Enumeration  first, second;
	
	public ConcatEnumeration(Enumeration first, Enumeration second) 
	{
		this.first  = first;
		this.second = second;		
	}
		
	public boolean hasMoreElements() 
	{
		if ((first == null) && (second == null))
			return(false);
		
		if (first == null)
			return (second.hasMoreElements());
		
		if (second == null)
			return first.hasMoreElements();
		
		return(first.hasMoreElements() || second.hasMoreElements());
	}
		
	public Object nextElement() 
	{
		// Elements are drawn from first until it runs dry, and only then from second.
		if ((first != null) && first.hasMoreElements())
			return(first.nextElement());
		
		return(second.nextElement());
	}
}
