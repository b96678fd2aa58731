/*
 * Swing action that sends a button press to the dialog's check step, which closes the dialog only
 * on a valid license.
 */
package com.torlaria.license;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Register button.
 */
final class RegisterAction extends AbstractAction {
    private final LicenseDialog dialog;

    RegisterAction(LicenseDialog dialog, String label) {
        super(label);
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        // The static trigger reaches the dialog's private check method on its behalf.
        LicenseDialog.triggerCheck(dialog);
    }
}
