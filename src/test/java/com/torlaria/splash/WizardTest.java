/*
 * Starts the Wizard demo and drives it by clicking its buttons on the event thread. It records the
 * visible page label after each Next, together with the visible label in the navigation panel. The
 * test checks that Previous starts disabled, that three clicks of Next reach Page 4 and disable
 * Next, that Previous returns to Page 3, and that Finish disposes the window.
 */
package com.torlaria.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class WizardTest {

    /**
     * Returns the text of the first visible child, or null if none is visible; every child is cast
     * to JLabel.
     */
    static String shown(Container cards) {
        for (Component c : cards.getComponents())
            if (c.isVisible()) return ((JLabel) c).getText();
        return null;
    }

    @Test
    public void nextLeadsThroughAllPagesAndFinishCloses() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(() -> Wizard.main(new String[0]));
        final Window frame = Finder.windowWith(Wizard.class);
        final Wizard wizard = (Wizard) Finder.find(frame, Wizard.class);
        // All clicks and checks run in one event-thread task, and doClick runs the button's
        // listeners before it returns.
        SwingUtilities.invokeAndWait(() -> {
            assertFalse(wizard.prevButton.isEnabled());
            // The first page is recorded without its navigation text, as the expected string
            // shows.
            StringBuilder pages = new StringBuilder(shown(wizard.cardPanel));
            for (int i = 0; i < 3; i++) {
                wizard.nextButton.doClick();
                pages.append(", ").append(shown(wizard.cardPanel)).append(" (").append(shown(wizard.navPanel)).append(')');
            }
            assertEquals("Page 1, Page 2 (This is a test of the Wizard class. It has some simple pages you can go through.),"
                    + " Page 3 (This is a test of the Wizard class. It has some simple pages you can go through.),"
                    + " Page 4 (The End of the Test.)", pages.toString());
            assertFalse(wizard.nextButton.isEnabled());
            wizard.prevButton.doClick();
            assertEquals("Page 3", shown(wizard.cardPanel));
            wizard.finishButton.doClick();
        });
        // A disposed window is no longer displayable, so this confirms that Finish closed the
        // frame.
        assertFalse(frame.isDisplayable());
    }
}
