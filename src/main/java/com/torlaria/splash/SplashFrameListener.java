/*
 * Recenters the owning SplashFrame through GuiUtils.center each time the frame is resized.
 */
package com.torlaria.splash;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Passes resizes of a SplashFrame to GuiUtils.
 */
final class SplashFrameListener extends ComponentAdapter {

    private final SplashFrame owner;

    SplashFrameListener(SplashFrame owner) {
        this.owner = owner;
    }

    public void componentResized(ComponentEvent e) {
        GuiUtils.center(owner);
    }
}
