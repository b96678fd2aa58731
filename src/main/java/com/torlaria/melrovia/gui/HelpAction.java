package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that shows the help of the main pane.
 *
 */
final class HelpAction extends AbstractAction {
    private final MainRootPane owner;

    /**
     * Constructor for HelpAction.
     *
     * @param owner MainRootPane
     */
    HelpAction(MainRootPane owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Forwards to a static MainRootPane helper, which shows help for the owning pane.
        MainRootPane.showHelp(owner);
    }
}
