/*
 * Wraps a string as a hash key that matches other keys or plain strings regardless of case,
 * hashing the lowercased text while keeping the original spelling for toString.
 */
package com.torlaria.net;

class CaseInsensitiveKey
{
    private String text;
    private int hash;

    public CaseInsensitiveKey (String txt)
    {
	text = txt;
	hash = text.toLowerCase().hashCode();
    }

    public boolean equals (Object obj)
    {
	if (obj instanceof CaseInsensitiveKey)
	    return text.equalsIgnoreCase(((CaseInsensitiveKey)obj).text);
	else if (obj instanceof String)
	    return text.equalsIgnoreCase((String)obj);
	else
	    return false;
    }

    public int hashCode()
    {
	return hash;
    }

    public String toString()
    {
	return text;
    }
}
