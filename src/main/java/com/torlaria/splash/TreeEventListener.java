package com.torlaria.splash;

/**
 * A client can implement this interface to receive four
 * distinct events from an <CODE>AsyncTreeModel</CODE>:
 * <UL>
 *   <LI><CODE>fileListChanged</CODE></LI>
 *   <LI><CODE>fileListRefreshed</CODE></LI>
 *   <LI><CODE>nodeChanged</CODE></LI>
 *   <LI><CODE>nodeReloaded</CODE></LI>
 * </UL>
 */
public interface TreeEventListener extends java.util.EventListener 
{
    /**
     * Each listener must implement all four callbacks; they are called in reverse order of
     * registration.
     */
    public void fileListChanged(TreePathEvent e);
    /**
     * TreeListView restores the default cursor here after fileListChanged set a wait cursor, and
     * calls this itself when swapping models.
     */
    public void fileListRefreshed(TreePathEvent e);
    public void nodeChanged(TreePathEvent e);
    public void nodeReloaded(TreePathEvent e);
}
