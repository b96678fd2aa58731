package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that creates an image.
 *
 */
final class CreateImageAction extends AbstractAction {
    private final MainRootPane owner;

    /**
     * Constructor for CreateImageAction.
     *
     * @param owner MainRootPane
     */
    CreateImageAction(MainRootPane owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Delegates to the owning pane, which builds the image from its content.
        owner.createImage();
    }
}
