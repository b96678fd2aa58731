package com.torlaria.melrovia.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * A Pane providing for browsing of file and directory
 * sources on the computer. It provides a tabbed view
 * of the various sources.
 */
public class SourcePane extends JPanel {
    /**
     * sources and the tabs are added together, so a tab index is also an index into sources.
     */
    private JTabbedPane tabs;
    /**
     * Keyed by Source.getName(), which prevents duplicates; tab titles come from getIdent instead.
     */
    private Hashtable sourcesByKey = new Hashtable();
    private Vector sources = new Vector();

    /**
     * The shared resource bundle
     */
    private static ResourceBundle bundle;

    static {
        try {
            // If the bundle fails to load it stays null, and the constructor's getString calls
            // then go to its catch block.
            bundle = Messages.getGuiBundle();
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }



    /**
     * Create the SourcePane
     */
    public SourcePane() {
        super(new BorderLayout());

	    try {
            this.setToolTipText(bundle.getString("FilesPane.Source.tooltip"));
            this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), bundle.getString("SourcePane.BorderTitle"), TitledBorder.LEFT, TitledBorder.TOP));

            tabs = new JTabbedPane(SwingConstants.BOTTOM);
            this.add(tabs, BorderLayout.CENTER);
        } catch (Throwable t) {
            new ErrorReporter().reportError(null, t);
        }
    }

    /**
     * Adds a Source to the SourcePane
     * in a new tab.
     *
     * @param source     The Source to add
     */
    public void addSource(Source source) {
        try {
            // A second source with a name already present is ignored without notice, and the first
            // one is kept.
            if (sourcesByKey.containsKey(source.getName()))
                return;

            sourcesByKey.put(source.getName(), source);
            sources.addElement(source);

            Component comp = source.getComponent();
            tabs.addTab(source.getIdent(), source.getIcon(), comp, source.getToolTip());

            // A newly added source becomes the visible tab.
            tabs.setSelectedComponent(comp);
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }
    }

    /**
     * Get the currently selected Source
     *
     * @return The selected Source or null if none or on error
     */
    public Source getSelectedSource() {
        try {
            // With no tab selected, getSelectedIndex returns -1; elementAt then throws, and the
            // error is reported before null is returned.
            return (Source)sources.elementAt(tabs.getSelectedIndex());
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }

        return null;
    }

    /**
     * Get the Source with the given key
     */
    public Source getSource(String key) {
        try {
            return (Source)sourcesByKey.get(key);
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }

        return null;
    }

    /**
     * Get an Enumeration of the Sources
     */
    public Enumeration getSources() {
        try {
            // Hashtable order, not tab order.
            return sourcesByKey.elements();
        } catch (Throwable t) {
            new ErrorReporter().reportError(this, t);
        }

        return null;
    }
}
