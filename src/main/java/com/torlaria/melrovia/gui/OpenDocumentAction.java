package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that opens a document.
 *
 */
final class OpenDocumentAction extends AbstractAction {
    private final MainRootPane owner;

    /**
     * Constructor for OpenDocumentAction.
     *
     * @param owner MainRootPane
     */
    OpenDocumentAction(MainRootPane owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Delegates to the owning pane, which chooses and loads the document.
        owner.openDocument();
    }
}
