/*
 * Holds the descriptive data for one source: name, ident, tool tip, icon, filesystem and a
 * component. The shorter constructors all chain into the six-argument one and fill in defaults.
 */
package com.torlaria.melrovia.gui;

import com.torlaria.fs.Filesystem;

import java.awt.Component;
import java.io.Serializable;

import javax.swing.Icon;

/**
 * A Source pairs a <code>Component</code> with the <code>Filesystem</code>
 * it shows, an ident/name pair, a tool tip and an icon.
 */
public class Source implements Serializable
{
    /**
     * An explicit value, so serialization compares this number instead of one computed from the
     * class.
     */
    static final long serialVersionUID = 7248526001025112142L;
    
    private String ident;
    private String name;
    private String toolTip;
    private Icon icon;
    /**
     * Transient, so after deserialization the component is null until setComponent supplies one.
     */
    private transient Component com;
    private Filesystem fs;
    
    public Source(String pName, Component pCom, Filesystem pFs, String pIdent)
    {
        // The cast selects the Icon overload, since a bare null would match both five-argument
        // constructors; that overload makes the name the tool tip.
        this(pName, pCom, pFs, pIdent, (Icon)null);
    }    
    
    public Source(String pName, Component pCom, Filesystem pFs, String pIdent,
            String pToolTip)
    {
        this(pName, pCom, pFs, pIdent, pToolTip, null);
    }
    
    public Source(String pName, Component pCom, Filesystem pFs, String pIdent,
            String pToolTip, Icon pIcon)
    {
        name    = pName;
        fs      = pFs;
        com     = pCom;
        ident   = pIdent;
        toolTip = pToolTip;
        icon    = pIcon;
    }
    
    public Source(String pName, Component pCom, Filesystem pFs, String pIdent,
            Icon pIcon)
    {
        // The name doubles as the tool tip.
        this(pName, pCom, pFs, pIdent, pName, pIcon);
    }    
    
    public Component getComponent()
    {
        return com;
    }    
    
    public Filesystem getFilesystem()
    {
        return fs;
    }
    
    public Icon getIcon()
    {
        return icon;
    }    
    
    public String getIdent()
    {
        return ident;
    }
    
    public String getName()
    {
        return name;
    }    
    
    public String getToolTip()
    {
        return toolTip;
    }
    
    public void setComponent(Component pCom)
    {
        // Null is ignored, so once set the component can only be replaced, never cleared.
        if (pCom != null)
        {            
            com = pCom;
        }
    }
}
