/*
 * Swing action that sends a button press to the dialog's trial step, which closes the dialog with
 * some license.
 */
package com.torlaria.license;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * "Not Yet" button.
 */
final class NotYetAction extends AbstractAction {
    private final LicenseDialog dialog;

    NotYetAction(LicenseDialog dialog, String label) {
        super(label);
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        // The static trigger reaches the dialog's private trial method on its behalf.
        LicenseDialog.triggerNotYet(dialog);
    }
}
