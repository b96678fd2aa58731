package com.melrovia;

/**
 * Plain package-visible fields shared by subclasses; no defaults beyond Java's.
 */
public class DirectoryEntry {
	/**
	 * Common fields shared by the format option classes.
	 */

	int recordLength;

	EntityFactory owner;

	PlatformContext platform;

	int extentCount;

	int extentSize;

	boolean finished;

}
