/*
 * Checks that MultiLineLabel.createLabel gives a plain JLabel for plain text and, for HTML, a
 * label that grows taller when made narrower. Also checks that TipPanel shows the card of the
 * label the mouse enters.
 */
package com.torlaria.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JLabel;

import org.junit.Test;

public class MultiLineLabelTest {

    @Test
    public void htmlWrapsToTheWidthAndTheTipFollowsTheMouse() {
        assertEquals(JLabel.class, MultiLineLabel.createLabel("plain text").getClass());
        MultiLineLabel label = (MultiLineLabel) MultiLineLabel.createLabel(
                "<html><h1>Heading</h1>This is a test of the MultiLineLabel, with words enough to wrap.</html>");
        label.setSize(1000, 10);
        int oneLine = label.getPreferredSize().height;
        label.setSize(120, 10);
        // Narrowing from 1000 to 120 pixels wraps the text onto more lines, so the height grows
        // while the width stays within 120.
        assertTrue(label.getPreferredSize().height > oneLine);
        assertTrue(label.getPreferredSize().width <= 120);

        // As in MultiLineLabel.main: entering a label shows its card in the tip panel.
        TipPanel tips = new TipPanel();
        JLabel one = new JLabel("1"), two = new JLabel("2");
        tips.addTextCard(one, "first tip");
        tips.addTextCard(two, "<html>second tip</html>");
        tips.mouseEntered(new MouseEvent(two, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
        // Cards are the panel's components in the order added, so index 1 is the card for two.
        assertTrue(tips.getComponent(1).isVisible());
        assertTrue(!tips.getComponent(0).isVisible());
    }
}
