/*
 * Writes a red 10 by 10 PNG to a temporary file, opens the TiledIconPanel demo with that file's
 * path, and picks out the two panels that draw it. Each panel is painted into an off-screen 60 by
 * 40 image. The test then checks pixels: the tiled panel is red right to its far corner, and the
 * centred one is red only in its middle.
 */
package com.torlaria.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class TiledIconPanelTest {

    @Test
    public void theBackgroundIsTiledOrCentred() throws Exception {
        // The demo opens a real window, so the test is skipped instead of failing where no display
        // exists.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        BufferedImage red = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = red.getGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 10, 10);
        final File file = File.createTempFile("tile", ".png");
        file.deleteOnExit();
        ImageIO.write(red, "png", file);
        SwingUtilities.invokeAndWait(() -> TiledIconPanel.main(new String[] {file.getPath()}));
        final Window frame = Finder.windowWith(TiledIconPanel.class);
        final BufferedImage tiled = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        final BufferedImage centred = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            // Sizing and validating the frame lays out its grid before the panels are fetched from
            // it.
            frame.setSize(200, 120);
            frame.validate();
            // The frame's grid: home.gif tiled and centred, then the red image tiled and centred.
            TiledIconPanel tile = (TiledIconPanel) ((java.awt.Container) Finder.find(frame, TiledIconPanel.class).getParent()).getComponent(2);
            TiledIconPanel centre = (TiledIconPanel) tile.getParent().getComponent(3);
            // Both panels are given the same 60 by 40 size as the buffers, so the painted result
            // does not depend on the frame's layout.
            tile.setSize(60, 40);
            centre.setSize(60, 40);
            tile.paintComponent(tiled.getGraphics());
            centre.paintComponent(centred.getGraphics());
            // The frame is disposed on the event thread before any assertion can fail, so no
            // window is left open.
            frame.dispose();
        });
        assertEquals(Color.RED.getRGB(), tiled.getRGB(2, 2));
        assertEquals(Color.RED.getRGB(), tiled.getRGB(55, 35));
        // A 10-pixel square centred in 60 by 40 spans x 25 to 34 and y 15 to 24. So (30,20) falls
        // on the image and (2,2) does not.
        assertNotEquals(Color.RED.getRGB(), centred.getRGB(2, 2));
        assertEquals(Color.RED.getRGB(), centred.getRGB(30, 20));
    }
}
