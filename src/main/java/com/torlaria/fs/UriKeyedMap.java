/*
 * Wraps PathTable so any URI key is replaced by its independent path string before lookup, insert
 * or removal, letting URI and string keys for one path hit the same entry; other keys pass through
 * unchanged.
 */
package com.torlaria.fs;

import com.torlaria.util.PathTable;

/*******************************************************************
 * A UriKeyedMap is a PathTable that uses URIs as keys.
 */
public class UriKeyedMap
		  extends PathTable
{
	public UriKeyedMap()
	{
		// Zero threshold and the same separator character WindowsURI.toIndepPath writes into
		// independent paths.
		super(0, "\ue000");
	}

	public UriKeyedMap(int threshold)
	{
		super(threshold, "\ue000");
	}

	public synchronized boolean containsKey(Object key)
	{
				if(key instanceof URI)
					key = ((URI)key).getIndepPath();

		return super.containsKey(key);
	}

	public synchronized Object get(Object key)
	{
		if(key instanceof URI)
			key = ((URI)key).getIndepPath();

		return super.get(key);
	}

	public synchronized void removeUri(URI uri)
	{
		super.removeTree(uri.getIndepPath());
	}

	public synchronized Object put(Object key, Object value)
	{
		if(key instanceof URI)
			key = ((URI)key).getIndepPath();

		return super.put(key, value);
	}

	public synchronized Object remove(Object key)
	{
		if(key instanceof URI)
			key= ((URI)key).getIndepPath();

		return super.remove(key);
	}
}
