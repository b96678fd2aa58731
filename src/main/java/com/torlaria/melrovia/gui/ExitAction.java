package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that exits the application.
 *
 */
final class ExitAction extends AbstractAction {
    private final MainRootPane owner;

    /**
     * Constructor for ExitAction.
     *
     * @param owner MainRootPane
     */
    ExitAction(MainRootPane owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // All shutdown work is done by the owning pane; this action only starts it.
        owner.exitApplication();
    }
}
