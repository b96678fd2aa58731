package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that adds files through the main pane.
 *
 */
final class AddFilesAction extends AbstractAction {
    private final MainRootPane owner;

    /**
     * Constructor for AddFilesAction.
     *
     * @param owner MainRootPane
     */
    AddFilesAction(MainRootPane owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // The action keeps no state; it calls the static helper on MainRootPane with its owner.
        MainRootPane.addFiles(owner);
    }
}
