/*
 * Checks that dragging the status panel moves its whole window by how far the pointer has gone
 * from the press point, measured in panel coordinates.
 */
package com.torlaria.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class DragListenerTest {

    @Test
    public void eachDragEventMovesTheWindow() {
        // Skipped without a display, because the panel needs a real window to move.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        FTPStatusPanel panel = new FTPStatusPanel();
        Window window = FTPStatusPanel.getWindow(panel);
        window.setLocation(100, 100);
        DragListener drag = new DragListener(panel);
        drag.mousePressed(at(panel, MouseEvent.MOUSE_PRESSED, 10, 10));
        // Pressed at (10,10) and dragged to (20,12), so the window moves by (10,2) from (100,100).
        drag.mouseDragged(at(panel, MouseEvent.MOUSE_DRAGGED, 20, 12));
        assertEquals(new Point(110, 102), window.getLocation());
        // the mouse went 5 further right: 15 in the panel, which has moved 10 already
        drag.mouseDragged(at(panel, MouseEvent.MOUSE_DRAGGED, 15, 10));
        assertEquals(new Point(115, 102), window.getLocation());
        window.dispose();
    }

    private static MouseEvent at(FTPStatusPanel panel, int id, int x, int y) {
        // Event with time and modifiers 0, one click, no popup trigger and button 1; x and y are
        // relative to the panel.
        return new MouseEvent(panel, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
    }
}
