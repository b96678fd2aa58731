package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that saves the current document.
 *
 */
final class SaveCurrentAction extends AbstractAction {
    private final MainRootPane owner;

    /**
     * Constructor for SaveCurrentAction.
     *
     * @param owner MainRootPane
     */
    SaveCurrentAction(MainRootPane owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Delegates to the owning pane, which knows which document is current.
        owner.saveCurrent();
    }
}
