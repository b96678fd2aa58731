/*
 * Re-centers the owning LicenseDialog with GuiUtils.center after each resize event it receives.
 */
package com.torlaria.license;

import com.torlaria.splash.GuiUtils;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Keeps the dialog centered when it is resized
 */
final class ResizeHandler extends ComponentAdapter {
    private final LicenseDialog owner;

    ResizeHandler(LicenseDialog owner) {
        this.owner = owner;
    }

    /**
     * Other component events keep the adapter's empty defaults.
     */
    public void componentResized(ComponentEvent e) {
        GuiUtils.center(owner);
    }
}
