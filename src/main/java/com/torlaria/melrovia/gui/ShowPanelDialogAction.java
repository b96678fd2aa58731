package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that shows the panel dialog of the main pane.
 *
 */
final class ShowPanelDialogAction extends AbstractAction {
    private final MainRootPane owner;

    /**
     * Constructor for ShowPanelDialogAction.
     *
     * @param owner MainRootPane
     */
    ShowPanelDialogAction(MainRootPane owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // Calls the instance method directly, unlike the actions that go through static helpers.
        owner.showPanelDialog();
    }
}
