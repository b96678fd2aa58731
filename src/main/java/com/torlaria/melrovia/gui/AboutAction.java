package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that shows the about information of the main pane.
 *
 */
final class AboutAction extends AbstractAction {
    private final MainRootPane owner;

    /**
     * Constructor for AboutAction.
     *
     * @param owner MainRootPane
     */
    AboutAction(MainRootPane owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Forwards to a static MainRootPane helper, which shows the about information for the
        // owning pane.
        MainRootPane.showAbout(owner);
    }
}
