/*
 * Swing action whose only job is to send a button press to the dialog's step for picking and
 * loading a license file.
 */
package com.torlaria.license;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Get From... file button.
 */
final class GetFromAction extends AbstractAction {
    private final LicenseDialog dialog;

    GetFromAction(LicenseDialog dialog, String label) {
        super(label);
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e) {
        // Goes through the static trigger because the dialog's file-loading method is private.
        LicenseDialog.triggerBrowse(dialog);
    }
}
