package ixmeza.io;

import java.util.StringTokenizer;

/*
 * Path objects enable the storage and manipulation of structured paths
 * consisting of a set of the parts of the path. The path can be specified
 * using an constructor that takes a string array, or using a character
 * separator and the setPath() method, or by dynamically using the methods
 * such as swap() to construct the path one part at a time.
 */
public class Path
{
	public Path()
	{
		super();
		// All instances share the empty array until the first growth, so capacity is always
		// checked before a write.
		myParts = noParts;
	}

	public Path(int capacity)
	{
		this();
		ensureCapacity(capacity);
	}

	/*
	 * Constructs a path from the given array of strings.
	 */
	public Path( String [] parts )
	{
		this();
		set(parts);
	}

	/*
	 * Appends a string to the end of the internal storage for parts
	 * of the path.
	 */
	public void append( String part )
	{
		// Null and empty parts are silently skipped, so partCount can end up lower than the number
		// of parts offered.
		if ( isAcceptablePart(part) )
		{
			// Capacity grows as 2n+1, so 0, 1, 3, 7 and so on. This lets growth start from the
			// shared empty array.
			if (myPartCount == myParts.length)
				ensureCapacity(myPartCount + myPartCount + 1);

			myParts[myPartCount++] = part;
		}
	}

	public void appendAll( String [] parts )
	{
		if (parts == null || parts.length <= 0 )
			return;

		// Reserves space for every part up front, even though rejected parts leave some of it
		// unused.
		this.ensureCapacity( partCount() + parts.length );

		for (int  i = 0; i < parts.length; i++)
			append(parts[i]);
	}

	public StringBuffer buildPath(char separator, boolean leading, boolean escape)
	{
		StringBuffer  buffer = new StringBuffer();
		String        part;
		// With leading set and no parts, the result is just the separator.
		int           x      = (leading) ? 1 : 0;

		if (x != 0)
			buffer.append(separator);

		// The loop ends at the first null part, which is the end of the path, since stored parts
		// are never null.
		for (int i = 0; ; i++)
		{
			part = getPart(i,escape);

			if (part == null)
				break;

			buffer.append(part);

			// A separator goes only between parts, never after the last one.
			if (part(i + 1) != null)
				buffer.append(separator);
		}

		return buffer;
	}

	/*
	 * Clears the internal storage of the parts of the path.
	 * The partCount() will be zero. The last() will be null.
	 */
	public void clear()
	{
		myPartCount = 0;
		// Slots are nulled as well as the count being reset, so cleared parts are not kept
		// reachable.
		if (myParts != null)
			for (int i = 0; i < myParts.length; i++)
				myParts[i] = null;
	}

	public void ensureCapacity(int size)
	{
		if (myParts.length >= size)
			return;
		String[]  old = myParts;
		myParts = new String[size];
		// Only the used slots are copied. Old slots are nulled so the discarded array holds no
		// references.
		for (int i = 0, x = myPartCount; i < x; i++)
		{
			myParts[i] = old[i];
			old[i] = null;
		}
	}

	public boolean equals(Object o)
	{
		boolean  equals = false;
		Path     p      = null;
		int      c;

		if (o instanceof Path)
		{
			p  = (Path) o;
			c = partCount();

			if (c == p.partCount())
			{
				equals = true;
				for (int i = 0; i < c; i++)
				{
					// Parts are never null, so calling equals on each part is valid. Comparison is
					// in order and case-sensitive.
					equals = part(i).equals(p.part(i));
					if ( !equals )
						break;
				}
			}
		}

		return equals;
	}

	/*
	 * Returns the part of the path at the given index. When literal
	 * is true, the part is converted with toEscapedForm().
	 */
	public String getPart(int index, boolean literal)
	{
		String  part = part(index);

		if (literal)
			part = toEscapedForm(part);

		return part;
	}

	/**
	 * Returns the array of path parts. When literal is true, each part
	 * is converted with toEscapedForm().
	 */
	public String[] getParts(boolean literal)
	{
		int       i, c = partCount();

		// Returns the shared empty array, never null.
		if (c == 0)
			return noParts;

		String[]  parts = new String[c];

		if (literal)
			for (i = 0; i < c; i++)
				parts[i] = toEscapedForm( part(i) );
		else
			for (i = 0; i < c; i++)
				parts[i] = part(i);

		return parts;
	}

	/**
	 * Creates a path string with the parts separated by commas.
	 */
	public String getPath()
	{
		return buildPath(',', /*leading*/false, /*escape*/false).toString();
	}

	public int hashCode()
	{
		// Equal paths have equal counts, so this agrees with equals, though many paths share a
		// hash.
		return partCount();
	}

	/**
	 * Function that is used to prevent strings that are not acceptable.
	 * The base implementation will not allow empty strings or null objects.
	 * Sub-classes can check for unnecessary strings that contain secondary
	 * separator characters, etc.
	 */
	protected boolean isAcceptablePart(String part)
	{
		return (part != null && part.length() != 0);
	}

	/**
	 * Returns the last string in the set of path parts or null if none exist.
	 */
	public String last()
	{
		if (myPartCount > 0)
			return myParts[ myPartCount - 1 ];

		return null;
	}

	/*
	 * Returns the part at index i or null if there are insufficient parts.
	 */
	public String part(int index)
	{
		if (index < 0 || index >= myPartCount)
			return null;

		return myParts[index];
	}

	/*
	 * Returns the count of the number of parts/elements in the path.
	 */
	public int partCount()
	{
		return myPartCount;
	}

	/*
	 * Reverses the order of the parts. Ex: "First/Second/Third" -> "Third/Second/First".
	 */
	public void reverse()
	{
		String[]  parts = myParts;
		String    temp;

		// Only the used slots are swapped; spare capacity stays at the end.
		for (int i = 0, j = myPartCount - 1; i < j; i++, j--)
		{
			temp = parts[i];
			parts[i] = parts[j];
			parts[j] = temp;
		}
	}

	/*
	 * Sets this path using the given array of strings directly.
	 */
	public void set(String[] parts)
	{
		// Replaces all parts. A null or empty array leaves the path empty.
		clear();
		appendAll(parts);
	}

	/**
	 * Breaks the path specified by the 'path' string using the
	 * separator character and sets the parts of this path from them.
	 */
	public void setFrom(String path, char separator)
	{
		if (path != null)
			set(split(path, separator));
		else
			clear();
	}

	/**
	 * Breaks the path specified by the 'path' string using the default ','
	 * separator and sets the parts of this path from them.
	 */
	public void setPath(String path)
	{
		if (path != null)
			setFrom(path, ',');
		else
			clear();
	}

	public static String[] split(String text, char separator)
	{
		char[]			parts = { separator };
		StringTokenizer st    = new StringTokenizer(text, new String(parts) );
		// StringTokenizer drops empty tokens, so "a,,b" and ",a,b," both give {"a", "b"}.
		String []		result = new String[ st.countTokens() ];

		for (int i = 0; i < result.length; i++)
			result[i] = st.nextToken();

		return result;
	}

	public String swap(String part)
	{
		// Removes the last part before appending, so swapping on an empty path returns null and
		// still appends.
		String  last = trim();
		append( part );
		return  last;
	}

	/*
	 * Returns the escaped form of a part; the base implementation returns it unchanged.
	 */
	public String toEscapedForm(String part)
	{
		return part;
	}

	/*
	 * Returns the literal form of a part; the base implementation returns it unchanged.
	 */
	public String toLiteralForm(String part)
	{
		return part;
	}

	public String toString()
	{
		return getPath();
	}

	/*
	 * Removes the last part from this path and returns it.
	 */
	public String trim()
	{
		String  part = null;
		if (myPartCount > 0)
		{
			// The freed slot is nulled so the removed part is not kept reachable.
			part = myParts[ --myPartCount ];
			myParts[myPartCount] = null;
		}
		return part;
	}

	private static final String[]  noParts = new String[0];

	private String[]   myParts;
	private int        myPartCount = 0;

}
