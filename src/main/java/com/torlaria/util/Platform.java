/*
 * Answers the Mac test by passing on CacheFiles.isMacOs.
 */
package com.torlaria.util;

/** Platform tests. */
public class Platform
{
	public static boolean isMac()
	{
		return CacheFiles.isMacOs();
	}
}
