/*
 * Swing action that sends a button press straight to the dialog's public info method.
 */
package com.torlaria.license;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Info button.
 */
final class InfoAction extends AbstractAction {
    private final LicenseDialog dialog;

    InfoAction(LicenseDialog dialog, String label) {
        super(label);
        this.dialog = dialog;
    }

    /**
     * Calls the method directly, with no static trigger, since showInfo is public.
     */
    public void actionPerformed(ActionEvent e) {
        dialog.showInfo();
    }
}
