/*
 * Wraps another list cell renderer. After the delegate builds each cell component, this class sets
 * that component's opacity to match the list's, so cells on a transparent list are not painted
 * opaque.
 */
package com.torlaria.splash;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Used to wrap <CODE>ListCellRenderer</CODE>s so they match the state of a JList.
 *
 *
 **/
class OpaqueListCellRenderer implements ListCellRenderer
{
    ListCellRenderer delegate;

    public OpaqueListCellRenderer(ListCellRenderer delegate)
    {
        this.delegate = delegate;
    }

    public Component getListCellRendererComponent(
            JList    list, 
            Object   value, 
            int      index, 
            boolean  isSelected, 
            boolean  cellHasFocus)
    {
        Component rc =
            this.delegate.getListCellRendererComponent(list,
                value,
                index,
                isSelected,
                cellHasFocus);

        // Only a JComponent has setOpaque. Any other Component is returned exactly as the delegate
        // made it.
        if (rc instanceof JComponent)
        {
            ((JComponent) rc).setOpaque(list.isOpaque());
        }

        return rc;
    }
}
