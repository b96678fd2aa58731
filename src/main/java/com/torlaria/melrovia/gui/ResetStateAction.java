package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that resets the state of the main pane.
 *
 */
final class ResetStateAction extends AbstractAction {
    private final MainRootPane owner;

    /**
     * Constructor for ResetStateAction.
     *
     * @param owner MainRootPane
     */
    ResetStateAction(MainRootPane owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Delegates to the owning pane, which decides what state is reset.
        owner.resetState();
    }
}
