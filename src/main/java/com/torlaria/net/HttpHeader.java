/*
 * Stores HTTP header fields as a table from case-insensitive names to ordered lists of values.
 * Headers are read from a reader or a raw byte stream up to the first empty line, and written back
 * as "Name: value" lines followed by an empty line. Both readers pass each line to
 * parseHeaderLine, which adds the value through addValue. Both writers go through writeHeaderTo
 * and writeHeaderLine. Verbose mode echoes everything to standard error.
 */
package com.torlaria.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpHeader
{
    /**
     * Keys are CaseInsensitiveKey objects and values are Vectors of Strings in the order they were
     * added; a repeated field name appends to its list.
     */
    private Hashtable headers;
    protected boolean verbose = false;

    public HttpHeader ()
    {
	this(false);
    }

    public HttpHeader (boolean verbose)
    {
	this.verbose = verbose;
	headers = new Hashtable();
    }

    public String getValue (String key)
    {
	// A fresh CaseInsensitiveKey finds the stored entry because both the hash and equals ignore
	// case, so "content-type" matches a stored "Content-Type".
	Vector vec = (Vector)headers.get(new CaseInsensitiveKey(key));
	// Returns the first value added, or null when the name is absent.
	return (vec == null) ? null : (String)vec.firstElement();
    }

    public String[] getValues (String key)
    {
	Vector vec = (Vector)headers.get(new CaseInsensitiveKey(key));
	if (vec == null)
	    return null;
	String[] array = new String[vec.size()];
	vec.copyInto(array);
	return array;
    }

    public void addValue (String key, String value)
    {
	CaseInsensitiveKey cikey = new CaseInsensitiveKey(key);
	Vector vec = (Vector)headers.get(cikey);
	if (vec == null)
	    headers.put(cikey, (vec = new Vector()));
	vec.addElement(value);
    }

    public void setValue (String key, String value)
    {
        CaseInsensitiveKey cikey = new CaseInsensitiveKey(key);
	Vector vec = (Vector)headers.get(cikey);
	// An existing entry keeps its original key spelling: after addValue("Host", a), calling
	// setValue("HOST", b) writes "Host: b".
	if (vec == null)
	    headers.put(cikey, (vec = new Vector()));
	else
	    vec.removeAllElements();
	vec.addElement(value);
    }

    public void readHeaders (BufferedReader reader) throws IOException
    {
	boolean found = true;
	if (verbose)
	    System.err.println("HttpHeader reading HTTP header\n" +
	      "---BEGIN---");
	while (found)
	{
	    found = parseHeaderLine(reader.readLine());
	}
	if (verbose)
	    System.err.println("---END---");
    }

    // Helper method to parse a single header line
    // Returns false at the end of the header (null or empty line)
    // As a side-effect, updates the headers hashtable
    protected boolean parseHeaderLine (String line)
    {
	// An empty or null line ends the header, and returning false stops both read loops.
	if (line == null || line.length() == 0)
	    return false;
	if (verbose)
	    System.err.println(line);
	int colon = line.indexOf(':');
	// Lines without a colon, or starting with one, are skipped but still return true, so reading
	// goes on.
	if (colon > 0) // only interested in header line with colon
	{
	    String key = line.substring(0, colon).trim();
	    // A line such as "X-Empty:" yields the key "X-Empty" with the value "".
	    String value = (colon == line.length() - 1) ? "" :
	      line.substring(colon + 1).trim();
	    addValue(key, value);
	}
	return true;
    }

    public void readHeadersStream (InputStream ins) throws IOException
    {
	if (verbose)
	    System.err.println("HttpHeader reading HTTP header\n" +
	      "---BEGIN---");
	int c;
	// lastc carries over between lines, because the CR that ended one line must be remembered when
	// its LF arrives at the start of the next read.
	char lastc = '\0';
	StringBuffer line = new StringBuffer();
	do
	{
	    line.setLength(0);
	    readLine:
	    while (true)
	    {
		// Each byte becomes one char. A line ends at CR, LF or end of stream, and an LF right
		// after a CR is skipped, so CR LF counts as one break.
		c = ins.read();
		switch (c)
		{
		// At end of stream, any collected text is still parsed; the next pass then reads -1 with
		// an empty line and stops.
		case -1:
		    break readLine;
		case '\n':
		    if (lastc == '\r')
		    {
			// LF of a CR-LF pair: the line already ended at the CR
			lastc = (char)c;
			continue readLine;
		    }
		    lastc = (char)c;
		    break readLine;
		case '\r':
		    lastc = (char)c;
		    break readLine;
		default:
		    lastc = (char)c;
		    line.append((char)c);
		    break;
		}
	    }
	} while (parseHeaderLine(line.toString()));
	if (verbose)
	    System.err.println("---END---");
    }

    public void writeHeaders (PrintWriter writer)
    {
	try
	{
	    // Only OutputStream writes can throw, so on the PrintWriter path this catch never fires.
	    writeHeaderTo(writer);
	}
	catch (IOException e)
	{
	}
    }

    public void writeHeadersStream (OutputStream outs) throws IOException
    {
	writeHeaderTo(outs);
    }

    // Helper method to write the header block
    // sink must be either a PrintWriter or an OutputStream
    protected void writeHeaderTo (Object sink) throws IOException
    {
	if (verbose)
	    System.err.println("HttpHeader writing HTTP header\n" +
	      "---BEGIN---");
	StringBuffer line = new StringBuffer();
	// Field names come out in Hashtable order, not insertion order, while each name's values keep
	// their added order.
	Enumeration keys = headers.keys();
	while (keys.hasMoreElements())
	{
	    CaseInsensitiveKey key =
	      (CaseInsensitiveKey)(keys.nextElement());
	    line.setLength(0);
	    line.append(key.toString());	// append field name
	    line.append(": ");
	    // Each value reuses the "Name: " prefix: an Accept field with values a and b gives
	    // "Accept: a" and then "Accept: b".
	    int headerLen = line.length();	// length of field name plus
						// ": "
	    Vector vec = (Vector)headers.get(key);
	    for (int n = 0, v = vec.size(); n < v; ++n)
	    {
		if (verbose)
		{
		    System.err.print(key.toString());
		    System.err.print(": ");
		    System.err.println((String)(vec.elementAt(n)));
		}
		line.setLength(headerLen);
		line.append(vec.elementAt(n).toString());
		writeHeaderLine(sink, line.toString());
	    }
	}
	// The empty line marks the end of the header block.
	writeHeaderLine(sink, "");
	if (verbose)
	    System.err.println("---END---");
    }

    protected void writeHeaderLine (Object sink, String line)
      throws IOException
    {
	if (sink instanceof OutputStream)
	{
	    OutputStream outs = (OutputStream)sink;
	    for (int n = 0; n < line.length(); ++n)
		outs.write((byte)(line.charAt(n)));
	    outs.write('\r');
	    outs.write('\n');
	}
	else if (sink instanceof PrintWriter)
	{
	    PrintWriter writer = (PrintWriter)sink;
	    writer.println(line);
	}
    }

    public Enumeration keyEnumeration()
    {
	return new HttpHeaderEnumeration(this);
    }
    
    /* EXPOSED FOR THE sake of HttpHeaderEnumeration */
    static Hashtable keysOf(HttpHeader header)
    {
        // Returns the live table itself, so the enumeration reflects this header's stored keys.
        return header.headers;
    }
}
