package com.melrovia;

/**
 * Simple internal class pairing an offset with its target entry.
 */
final class EntryPair
{
	// Constructor
	public EntryPair( int offset, BaseEntry target )
	{
		// Both fields are package-visible and mutable after construction.
		this.offset = offset;
		this.target = target;
	}
	
	// Properties
	int offset;
	BaseEntry target;
}
