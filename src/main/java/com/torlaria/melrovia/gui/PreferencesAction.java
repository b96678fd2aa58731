package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that shows the preferences of the main pane.
 *
 */
final class PreferencesAction extends AbstractAction {
    private final MainRootPane owner;

    /**
     * Constructor for PreferencesAction.
     *
     * @param owner MainRootPane
     */
    PreferencesAction(MainRootPane owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Forwards to a static MainRootPane helper, passing the owning pane that the dialog
        // belongs to.
        MainRootPane.showPreferences(owner);
    }
}
