package com.melrovia;

/**
 * Level defaults to 1 and relaxed to true, matching the translator's two-argument constructor.
 */
public class WriteOptions extends DirectoryEntry {
	/**
	 * Options for writing an image.
	 */

	DescriptorSource tree;

	int blockCount;

	String name;

	int interchangeLevel = 1;

	boolean relaxed = true;

	boolean oldNames = false;

}
