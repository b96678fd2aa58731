/*
 * Adds a settable size field to PosixInode, stored apart from the inherited length.
 */
package com.torlaria.fs;

final class SizedPosixInode
	extends PosixInode
{
	public SizedPosixInode()
	{
	}

	public SizedPosixInode(URI uri)
	{
		super(uri);
	}

	public void setSize(long value)
	{
		size = value;
	}

	public long getSize()
	{
		return size;
	}

	long size;
}
