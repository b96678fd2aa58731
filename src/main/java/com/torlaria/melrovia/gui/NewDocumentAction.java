package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that creates a new document.
 *
 */
final class NewDocumentAction extends AbstractAction {
    private final MainRootPane owner;

    /**
     * Constructor for NewDocumentAction.
     *
     * @param owner MainRootPane
     */
    NewDocumentAction(MainRootPane owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Delegates to the owning pane, which creates and holds the new document.
        owner.newDocument();
    }
}
