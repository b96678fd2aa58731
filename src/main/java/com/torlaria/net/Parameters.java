/*
 * Holds named string values in a public table, returning the empty string, or a caller-given
 * default, when a name has no entry.
 */
package com.torlaria.net;

import java.util.Hashtable;

public class Parameters
{
    public String defaultText=null;
    public Hashtable values = new Hashtable();

    public String getValue(String id)
    {
		return getValueOrDefault(id,"");
    }

    public String getValueOrDefault(String id, String def)
    {
        String s = ((String) values.get(id));
        if(s == null)
            return def;
        return s;
    }
}
