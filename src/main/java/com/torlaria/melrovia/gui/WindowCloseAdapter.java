package com.torlaria.melrovia.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 *  Class responsible for the close operation of this application
 */
final class WindowCloseAdapter extends WindowAdapter {
    /**
     * Closing the window always goes through the owner's exitApplication.
     */
    private final MainRootPane owner;

    public void windowClosing(WindowEvent e) {
        owner.exitApplication();
    }

    /**
     *  Construct the adapter for the given owner
     */
    WindowCloseAdapter(MainRootPane owner) {
        this.owner = owner;
    }
}
