package com.melrovia;

/** Provides name handling that depends on the character representation;
ASCII, Unicode, etc.
<p>Byte lengths are computed as one byte per char for ASCII, two bytes per
char for Unicode, and through {@link String#getBytes(String)} for other
encodings.
*/
public class EncodedText {

protected String encoding = "ASCII";
/**
 * Byte width of ".", computed once at construction for the chosen encoding.
 */
protected int dotWidth;

//-----------------------------------( EncodedText )
/** Constructs an encoding specific decoder. ASCII is assumed.
*/

public EncodedText () {
    this ("ASCII");
}

//-----------------------------------( EncodedText )
/** Constructs an encoded text for the encoding requested.
@param encoding The encoding that will be supported.
*/

public EncodedText (String encoding) {
    this.encoding = encoding;
    dotWidth = byteLength (".");
}

//---------------------------------------( keepChars )
/** Returns the characters of p1 that are present in p2. A letter that is
not present is tried once in the opposite case, and kept in that case if
it matches.
@param p1 The string.
@param p2 The characters to keep.
*/

public String keepChars (String p1, String p2) {
StringBuffer bitBucket;
int ch, i;

if (p1 == null) return (null);

bitBucket = new StringBuffer();

for (i = 0; i < p1.length(); i++) {
    ch = p1.charAt (i);

    // An exact match is tried first; otherwise there is one retry in the other case.
    if (p2.indexOf (ch) != -1) {
	bitBucket.append ((char) ch);
	continue;
	}

    // Characters without case cannot be retried and are dropped.
    if (Character.isUpperCase ((char) ch))
	ch = (int) Character.toLowerCase ((char) ch);
    else if (Character.isLowerCase ((char) ch))
	ch = (int) Character.toUpperCase ((char) ch);
    else continue;

    if (p2.indexOf (ch) != -1) bitBucket.append ((char) ch);
    }

return (bitBucket.toString());
}

//---------------------------------------( stripChars )
/** Returns the characters of p1 that are not present in p2. A letter that
is present is tried once in the opposite case, and kept in that case if
that one is not present.
@param p1 The string.
@param p2 The characters to strip
*/

public String stripChars (String p1, String p2) {
StringBuffer bitBucket;
int ch, i;

if (p1 == null) return (null);

bitBucket = new StringBuffer();

for (i = 0; i < p1.length(); i++) {
    ch = p1.charAt (i);

    if (p2.indexOf (ch) == -1) {
	bitBucket.append ((char) ch);
	continue;
	}

    // A listed letter survives in the other case when that case is not listed; stripping "a" from
    // "aB" gives "AB".
    if (Character.isUpperCase ((char) ch))
	ch = (int) Character.toLowerCase ((char) ch);
    else if (Character.isLowerCase ((char) ch))
	ch = (int) Character.toUpperCase ((char) ch);
    else continue;

    if (p2.indexOf (ch) == -1) bitBucket.append ((char) ch);
    }

return (bitBucket.toString());
}

//-------------------------------------( getEncoding )
/** Return the encoding representation.
*/

public String getEncoding () {
    return (encoding);
}

//-----------------------------------------( byteLength )
/** Return the number of bytes that a string occupies when represented in this
string encoding.
@param string String to encode.
*/

public int byteLength (String string) {
String encoded;

// "Unicode" counts two bytes per char, with no byte-order mark.
if (encoding.equals ("ASCII")) return (string.length());

if (encoding.equals ("Unicode")) return (string.length() * 2);

try {
    return (string.getBytes (encoding).length);
    }
catch (Exception ex) {
    // An unknown encoding name falls back to one byte per char.
    return (string.length());
    }
}

//---------------------------------------------( main )
/** Prints a sample string truncated at 10 bytes in several encodings.
*/

public static void main (String[] args) {
    String info = "The \ue000 quick brown fox jumped over the lazy dog";

    System.out.println ("String="+info);

    System.out.println ("Truncated at 10 using ASCII");
    System.out.println ("    "+new EncodedText("ASCII").truncateToLimit(info, 10));
    System.out.println ("Truncated at 10 using Unicode");
    System.out.println ("    "+new EncodedText("Unicode").truncateToLimit(info, 10));
    System.out.println ("Truncated at 10 using UTF8");
    System.out.println ("    "+new EncodedText("UTF8").truncateToLimit(info, 10));
}

//---------------------------------------------( truncate )
/** Appends a numeric suffix to the name, with extension handling.
@param theName Name to change.
@param n The sequence number to append; 0 or less for none.
*/

public String truncate (String theName, int n) {
    return (truncateName (theName, n, true));
}

//---------------------------------------------( truncateName )
/** Appends a numeric suffix to the name when n is positive.
@param name Name to change.
@param n The sequence number to append; 0 or less for none.
@param dot Whether the number goes before the extension.
@return Unchanged name if n is not positive, else the appended name.
*/

public String truncateName (String name, int n, boolean dot) {

    if (n > 0) name = appendNumericSuffix (name, n, dot);
    return (name);
}

//---------------------------------------------( appendNumericSuffix )
/** Appends a number of at least three digits to a name. With dot, the
number replaces an extension of up to three chars, or else follows the name
after a ".". Without dot, the number and a "-" are put before the name,
replacing an earlier number prefix of three chars.
@param n The name.
@param c The sequence number to add.
@param dot Whether the "." form is used.
@return Unchanged name if c is zero, else the appended name.
*/

public String appendNumericSuffix (String n, int c, boolean dot) {
int pos, lastDot;

if (c == 0) return (n);

StringBuffer buffer = new StringBuffer();

// The number is padded to three digits: 7 gives "007", while 1234 stays "1234".
buffer.append (c);
while (buffer.length() < 3) buffer.insert (0, '0');

if (dot) {
    buffer.insert (0, '.');

    lastDot = n.lastIndexOf ('.');
    // An extension of at most three chars after the last dot is replaced: "readme.txt" with 7
    // gives "readme.007", but "a.html" gives "a.html.007".
    if (lastDot == -1 || lastDot < n.length() - 4) {
	buffer.insert (0, n);
	return (buffer.toString());
	}

    buffer.insert (0, n.substring (0, lastDot));
    return (buffer.toString());
    }

// Without dot, "007-" goes before the name; a "-" at index 3 marks an earlier prefix, so
// "001-file" with 2 gives "002-file".
buffer.append ('-');
pos = n.indexOf ('-');

if (pos == 3 && pos != n.length() - 1) {
    buffer.append (n.substring (pos + 1));
    return (buffer.toString());
    }

buffer.append (n);
return (buffer.toString());
}

//---------------------------------------------( truncateToLimit )
/** Truncate names to the number of bytes specified, keeping the extension
when there is one.
@param n The string to truncate.
@param limit The number of bytes allowed.
@return The string truncated to fit the number of bytes.
*/

public String truncateToLimit (String n, int limit) {
String rs;
int dotPos, len;

len = byteLength (n);
if (len <= limit) return (n);

dotPos = n.lastIndexOf ('.');
if (dotPos != -1) {
    // The extension with its dot gets at most limit minus one dot, and the base gets what is left.
    // In ASCII, "longname.text" with limit 8 gives "lon.text".
    String ext = truncateBytes(n.substring(dotPos), limit - dotWidth);
    // A name starting with its only dot is treated as all extension.
    if (dotPos == 0) rs = ext; else {
	String name = truncateBytes (n, limit - byteLength(ext));
	rs = name + ext;
	}
    }
else rs = truncateBytes (n, limit);

return (rs);
}

//---------------------------------------------( truncateDispatch )
/** Truncate names dispatching on the value of useDot.
@return The truncated name.
@see #truncateBytes
@see #truncateToLimit
*/

public String truncateDispatch (String name, int limit, boolean useDot) {

    if (useDot) return (truncateToLimit (name, limit));

    return (truncateBytes (name, limit));
}

//-----------------------------------------( truncateBytes )
/** Truncate names to the number of bytes specified.
@param theName Name to truncate.
@param limit The number of bytes allowed.
@return The name truncated if longer than the limit, or an empty string if
limit is non-positive.
*/

protected String truncateBytes (String theName, int limit) {

if (limit <= 0) return ("");

if (byteLength (theName) <= limit) return (theName);

if (encoding.equals ("ASCII")) return (theName.substring (0, limit));

if (encoding.equals ("Unicode")) {
    // Odd limits round down to whole chars: a limit of 5 keeps 2 chars.
    if (limit < 2) return ("");
    return (theName.substring (0, limit / 2));
    }

// Adds chars while they fit, then drops the last one added.
StringBuffer buffer = new StringBuffer();
for (int i = 0; i < theName.length(); i++) {
    if (byteLength (buffer.toString()) > limit) break;
    buffer.append (theName.charAt (i));
    }
// The loop stops one char after the limit was passed, so that char is removed.
if (buffer.length() > 0) buffer.setLength (buffer.length() - 1);

return (buffer.toString());
}

}
