/*
 * Opens the ListLayout demo frame and checks that its four rows sit 0, 10, 20 and 0 pixels right
 * of the first row's x, and that each row starts 5 pixels below the one before.
 */
package com.torlaria.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ListLayoutTest {

    @Test
    public void rowsStackDownwardsAtTheirIndents() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(() -> ListLayout.main(new String[0]));
        final Window frame = Finder.windowWith(Label.class);
        Component[] rows = frame.getComponents();
        assertEquals("ListLayout test", ((Frame) frame).getTitle());
        int left = rows[0].getX();
        int[] indents = {0, 10, 20, 0};
        for (int i = 0; i < 4; i++) {
            assertEquals(left + indents[i], rows[i].getX());
            // For example, a row at y 30 that is 20 high puts the next row at y 55.
            if (i > 0) assertEquals(rows[i - 1].getY() + rows[i - 1].getHeight() + 5, rows[i].getY());
        }
        frame.dispose();
    }
}
