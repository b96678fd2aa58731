package com.torlaria.melrovia.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * A Pane providing for editing sets of CDInfo objects
 * through a tabbed view
 */
public class TargetPane extends JPanel {
    /**
     * items and the tabs are added together, so an index from indexOfKey is also a tab index.
     */
    private JTabbedPane tabs;
    /**
     * Keyed by getTitle(), while tabs show getSubtitle(), so two items may appear with the same
     * tab text.
     */
    private Hashtable itemsByKey = new Hashtable();
    private Vector items = new Vector();

    private MessageFormat titleFormat;

    /**
     * Create the new panel
     */
    public TargetPane() {
        super(new BorderLayout());

        // This sits outside the try, so a missing bundle key makes the constructor throw instead
        // of reporting.
        this.titleFormat = new MessageFormat(Messages.getGuiBundle().getString("TargetPane.BorderTitle"));

        try {
            this.setToolTipText(Messages.getGuiBundle().getString("FilesPane.Target.tooltip"));

            tabs = new JTabbedPane(SwingConstants.TOP);
            this.add(tabs, BorderLayout.CENTER);
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }

    /**
     * Adds a Item to the TargetPane
     * in a new tab.
     *
     * @param item     The Item to add
     */
    public void addItem(VolumeEntry item) {
        try {
            // A duplicate title is ignored without notice. Unlike SourcePane, the new tab is not
            // selected.
            if (itemsByKey.containsKey(item.getTitle()))
                return;

            itemsByKey.put(item.getTitle(), item);
            items.addElement(item);

            Component comp = item.getComponent();
            if (comp instanceof JComponent)
                ((JComponent)comp).setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), this.titleFormat.format(new Object[] {item.getSubtitle()}), TitledBorder.LEFT, TitledBorder.TOP));
            tabs.addTab(item.getSubtitle(), item.getIcon(), comp, item.getHint());
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }

    /**
     * Get the currently selected item
     */
    public VolumeEntry getSelectedItem() {
        try {
            // With no tabs, index -1 makes elementAt throw; the error is reported and null
            // returned.
            return (VolumeEntry)items.elementAt(tabs.getSelectedIndex());
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }

        return null;
    }

    /**
     * Get the Item with the given key
     */
    public VolumeEntry getItem(String key) {
        try {
            return (VolumeEntry)itemsByKey.get(key);
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }

        return null;
    }

    /**
     * Get an Enumeration of the Item
     */
    public Enumeration getItems() {
        try {
            return itemsByKey.elements();
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }

        return null;
    }

    /**
     *
     * @param key the title to search on
     * @return the index of the VolumeEntry whose title matches
     *            the given key, or -1 if not found.
     */
    private int indexOfKey(String key) {
        try {
            // A linear search over the list rather than the hashtable, because the position is
            // what is needed for tab calls.
            for (int i = 0, len = items.size(); i < len; ++i) {
                final VolumeEntry entry = (VolumeEntry)items.elementAt(i);
                // Throws NullPointerException if an entry's title is null; it is reported and -1
                // returned.
                if (entry.getTitle().equals(key))
                    return i;
            }
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
        return -1;
    }

    /**
     * An unknown key counts as disabled.
     */
    public boolean isItemEnabled(String key) {
        try {
            int ndx = indexOfKey(key);
            if (ndx != -1) {
                return tabs.isEnabledAt(ndx);
            }
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
        return false;
    }

    /**
     * An unknown key does nothing. When a selected tab is disabled, selection moves to the first
     * enabled tab; if none is enabled, it stays where it is.
     */
    public void setItemEnabled(String key, boolean enabled) {
	try {
            int ndx = indexOfKey(key);
            if (ndx == -1)
                return;
            tabs.setEnabledAt(ndx, enabled);
            if (enabled)
                return;

            // A disabled tab stays selected only if it was not the selected one
            if (tabs.getSelectedIndex() != ndx)
                return;

            // Switch to the first enabled item
            for (int i = 0; i < items.size(); ++i) {
                if (tabs.isEnabledAt(i)) {
                    tabs.setSelectedIndex(i);
                    return;
                }
            }
	} catch (Throwable t) {
	    new ErrorReporter().reportError(null, t);
	}
    }

    /**
     * Tries to select the item with given title
     * if it exists.
     * @param key the title to search on
     */
    public void selectItem(String key) {
	try {
            int ndx = indexOfKey(key);
            if (ndx != -1)
                tabs.setSelectedIndex(ndx);
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }
}
