package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that starts writing the disc of the main pane.
 *
 */
final class BurnDiscAction extends AbstractAction {
    private final MainRootPane owner;

    /**
     * Constructor for BurnDiscAction.
     *
     * @param owner MainRootPane
     */
    BurnDiscAction(MainRootPane owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Writing the disc is done by a static MainRootPane helper; this action only passes the
        // owner.
        MainRootPane.burnDisc(owner);
    }
}
