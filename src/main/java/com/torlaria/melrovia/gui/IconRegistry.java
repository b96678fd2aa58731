/*
 * Builds a shared table from string keys to icons once, when the class is initialised, and serves
 * lookups from it through getIcon. The static block fills the table by calling loadIcon for each
 * key. Both loadIcon and getIcon report any Throwable through ErrorReporter and return null
 * instead of throwing. A key that was never registered also yields null, so callers must cope with
 * a missing icon.
 */
package com.torlaria.melrovia.gui;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconRegistry
{
    /**
     * Filled only by the static block; Hashtable accepts neither null keys nor null values.
     */
    private static final Hashtable icons;
        
	static
	{
		icons = new Hashtable();
        
        // One try covers every put. If loadIcon returns null, put throws, the catch reports it,
        // and every key after that one stays unregistered.
        try
		{
            icons.put("platform.shared",			loadIcon("images/platform_shared.gif"));
            icons.put("platform.unix",              loadIcon("images/platform_linux.gif"));
			icons.put("platform.win",				loadIcon("images/platform_win.gif"));
			icons.put("platform.macos",				loadIcon("images/platform_macos.gif"));
			icons.put("cdprop.files",				loadIcon("images/files.gif"));
			icons.put("cdprop.general",				loadIcon("images/general.gif"));
			icons.put("cdprop.platform",			loadIcon("images/platform.gif"));
			icons.put("cdprop.platform.iso.unsel",	loadIcon("images/part_iso_unsel.gif"));
			icons.put("cdprop.platform.iso.sel",	loadIcon("images/part_iso_sel.gif"));
			icons.put("cdprop.platform.joliet.unsel",loadIcon("images/part_joliet_unsel.gif"));
			icons.put("cdprop.platform.joliet.sel",	loadIcon("images/part_joliet_sel.gif"));
			icons.put("cdprop.platform.rrip.unsel",	loadIcon("images/part_rrip_unsel.gif"));
			icons.put("cdprop.platform.rrip.sel",	loadIcon("images/part_rrip_sel.gif"));
			icons.put("cdprop.platform.hfs.unsel",	loadIcon("images/part_hfs_unsel.gif"));
			icons.put("cdprop.platform.hfs.sel",	loadIcon("images/part_hfs_sel.gif"));
			icons.put("src.drive",					loadIcon("images/src_local.gif"));
			icons.put("src.local",					loadIcon("images/computer.gif"));
			icons.put("src.network",				loadIcon("images/src_network.gif"));
			icons.put("src.zip",					loadIcon("images/src_zip.gif"));	
			// Shares the src.zip Icon instance instead of loading a second copy, so this line must
			// stay after the src.zip entry.
			icons.put("src.tar",					icons.get("src.zip"));	
			icons.put("src.sfm",					loadIcon("images/src_sfm.gif"));	
			icons.put("action.exit",				loadIcon("images/exit.gif"));
			icons.put("action.new",					loadIcon("images/new.gif"));
			icons.put("action.open",				loadIcon("images/open.gif"));
			icons.put("action.save",				loadIcon("images/save.gif"));
			icons.put("action.saveas",				loadIcon("images/saveas.gif"));
			icons.put("action.create",				loadIcon("images/create.gif"));
			icons.put("action.refresh",				loadIcon("images/refresh.gif"));
			icons.put("checkmark",					loadIcon("images/checkmark.gif"));  
			icons.put("xmark",						loadIcon("images/xmark.gif"));  
			icons.put("arrow",						loadIcon("images/arrow.gif"));  
			icons.put("pending",					loadIcon("images/pending.gif"));  
            icons.put("type.iso.16",				loadIcon("images/iso_icon16.gif"));
            icons.put("type.cde.16",				loadIcon("images/cde_icon16.gif"));
            icons.put("cd", loadIcon("images/cd16.gif"));
		}
		catch (Throwable aThrow)
		{
			new ErrorReporter().reportError(null, aThrow);
		}
	}
	
	/**
	 * Try to load the icon with the given resource path.
	 * 
	 * @param aFilenameKey Resource path relative to this class.
	 * @return The image object or null if this method can't load in the icon.
	 */
	private static Icon loadIcon(String aFilenameKey)
	{
		try
		{
			// The resource class is set lazily to IconRegistry itself, so a relative path such as
			// images/cd16.gif resolves inside this class's package directory on the classpath. A
			// missing resource gives a null URL, which ImageIcon rejects with an exception; the
			// catch below turns that into a report and a null result.
			return new ImageIcon(
			   (resourceClass != null ? resourceClass : (resourceClass = IconRegistry.class)).getResource(aFilenameKey));
		}		
		catch (Throwable aThrow)
		{
			new ErrorReporter().reportError(null, aThrow);
		}
		
		return null;
	}
		
	public static Icon getIcon(String aKey) 
	{
		try
		{
			// Unknown keys give null. A null key makes Hashtable throw, and the catch reports that
			// before null is returned.
			return (Icon) (icons.get(aKey));
		}
		catch (Throwable aThrow)
		{
			new ErrorReporter().reportError(null, aThrow);
		}
		
		return null;
	}
    
    /**
     * Declared without an initialiser, so the value stored here while the static block runs is not
     * overwritten afterwards.
     */
    static Class resourceClass;

    /**
     * Used to retrieve a class object for a particular name.  Turns a
     * missing class into a <code>NoClassDefFoundError</code>.
     * 
     * @param pClassName Name of class to retrieve from the system's 
     * classpath.
     */
	static Class loadClass(String pClassName)
    {
        try
        {
            // Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError
            // that keeps only the message, so callers need no throws clause.
            return Class.forName(pClassName);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
