/*
 * Exits the whole JVM with status 0 when any window it is registered on begins closing.
 */
package com.torlaria.indexer;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class CloseListener extends WindowAdapter {

    public void windowClosing(WindowEvent e) {

        System.exit(0);

    }
}
