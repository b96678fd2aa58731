package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that removes the selection in the main pane.
 *
 */
final class RemoveSelectedAction extends AbstractAction {
    private final MainRootPane owner;

    /**
     * Constructor for RemoveSelectedAction.
     *
     * @param owner MainRootPane
     */
    RemoveSelectedAction(MainRootPane owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Removal is done by a static MainRootPane helper, which gets the owning pane and its
        // selection.
        MainRootPane.removeSelected(owner);
    }
}
