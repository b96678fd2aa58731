package com.melrovia;

/**
 * An interface defining a simple label exposed by the implementing object.
 */
public interface Labeled
{
		// Property Access
		/**
		 * Get the immediate name of the object.
		 * @return a String giving the implementing object's name.
		 */
		String getLabel();
}
// Labeled
