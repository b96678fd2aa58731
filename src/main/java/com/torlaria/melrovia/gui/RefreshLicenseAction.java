package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that refreshes the license state of the main pane.
 *
 */
final class RefreshLicenseAction extends AbstractAction {
    private final MainRootPane owner;

    /**
     * Constructor for RefreshLicenseAction.
     *
     * @param owner MainRootPane
     */
    RefreshLicenseAction(MainRootPane owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Has no state of its own; each activation asks the owning pane to refresh its license
        // display.
        owner.refreshLicense();
    }
}
