package ixmeza.io;

import java.io.IOException;

/**
 * The RandomAccess interface can be used for objects that offer non-sequential
 * access to a block of data or other contiguous series of elements. Basic methods
 * are offered to query and change the current position of the random access object
 * so that data can be read from or written to that position using another supporting
 * interface.
 *
 */
public interface RandomAccess
{
	/**
	 * Returns the current index or mark so that it can be saved for later seek() usage.
	 */
	public long at() throws IOException;

	/**
	 * Close this object.
	 */
	public void close() throws IOException;

	/**
	 * Return the length of the data element in this object according to the size of the
	 * objects contained in that element. This is typically the byte length, but other
	 * objects may use other metrics such as row count.
	 */
	public long length() throws IOException;

	/**
	 * Return the count of the remaining contents in the object according to the value
	 * found by subtracting at() from length().
	 */
	public long remaining() throws IOException;

	/**
	 * Moves the current position to the given index, such as a value returned by at().
	 */
	public void seek(long index) throws IOException;

}
