package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that saves the document under a new name.
 *
 */
final class SaveAsAction extends AbstractAction {
    private final MainRootPane owner;

    /**
     * Constructor for SaveAsAction.
     *
     * @param owner MainRootPane
     */
    SaveAsAction(MainRootPane owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Delegates to the owning pane, which asks for the new name and saves.
        owner.saveDocumentAs();
    }
}
