package com.torlaria.splash;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 *
 *	Class that maintains a registry of icons by type name.
 */
//////////////////////////////////////////////
///            FilesystemIcons             ///
//////////////////////////////////////////////
public class FilesystemIcons
{
/**
 *
 *	@param type the type of icon to retrieve
 *
 *	@return an Icon object with the registered icon for the specified
 *			type.  If no icon has been registered, null is returned.
 */
public static Icon getIcon(String type)
{
	// An unregistered type gives null. A null type makes Hashtable throw NullPointerException.
	return (Icon) icons.get(type);
	}
/**
 *
 *	Loads an icon from the resource with the specified name.
 *	The resource must be in the same directory as the
 *	FilesystemIcons class itself.
 *
 *	@param resourceName resource name for the icon.
 */
private static Icon loadIcon(String resourceName)
{
	// Icons are looked up relative to this class. The lookup class is cached
	// after first use.
	return new ImageIcon((registryClass != null ? registryClass :
		(registryClass=FilesystemIcons.class)).getResource(resourceName));
	}

/**
 * Turns ClassNotFoundException into NoClassDefFoundError, which callers need not catch.
 */
static Class classForName(String name)
{
	try {
		// Class.forName also initializes the class.
		return Class.forName(name);
		}
	catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
		}
	}
/**
 *
 *	Cached class reference for this class itself
 *
 */
static Class registryClass;
/**
 *
 *	Table of icons by type name.
 */
private static final Hashtable icons = new Hashtable();
/**
 *
 *	Registration of icons for this package.
 */
static
{
	// Icons are loaded once, when the class is first initialized. The two desktop types share one
	// Icon instance.
	icons.put("device", loadIcon("drive.gif"));
	// A missing resource gives getResource a null URL, and ImageIcon fails on it. That makes this
	// class's initialization fail, so no icon at all can be looked up.
	Icon computer = loadIcon("computer.gif");
	icons.put("desktop.win", computer);
	icons.put("desktop.mac", computer);
	}
}
