/*
 * Routes a window-closing request on the owning LicenseDialog to the static
 * LicenseDialog.triggerNotYet call; other window events keep the adapter's empty defaults.
 */
package com.torlaria.license;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Handle dialog window close
 */
final class WindowCloseHandler extends WindowAdapter {
    private final LicenseDialog owner;

    WindowCloseHandler(LicenseDialog owner) {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent e) {
        LicenseDialog.triggerNotYet(owner);
    }
}
