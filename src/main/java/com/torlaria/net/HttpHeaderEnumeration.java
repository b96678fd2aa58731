/*
 * Adapts the header table's key enumeration so callers receive each field name as a String in its
 * stored spelling.
 */
package com.torlaria.net;

import java.util.Enumeration;

final class HttpHeaderEnumeration implements Enumeration
{
	Enumeration keys;
	
	public boolean hasMoreElements()
	{
		return keys.hasMoreElements();
	}
					
	public Object nextElement()
	{
		return keys.nextElement().toString();
	}
		
	
    HttpHeaderEnumeration(HttpHeader header)
	{
        keys = HttpHeader.keysOf(header).keys();
	}
	
}
