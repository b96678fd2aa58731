package com.torlaria.util;

/**
 * Information structure about a file.
 */
public class FileInfo {
	/**
	 * Size of the file.
	 */
	public long fileSize;

	/**
	 * Time the file was created.
	 */
	public long creationTime;

	/**
	 * Time the file was last accessed.
	 */
	public long lastAccessTime;

	/**
	 * Time the file was last written to or modified.
	 */
	public long lastWriteTime;

	/**
	 * Filesystem specific attributes of the file.
	 */
	public int fileAttributes;
}
