/*
 * Opens DragDropDemo on the event thread, finds its JTree and DropLogArea, and sends a synthetic
 * drag and release from a tree row onto the log. The log's text must then start with the DropEvent
 * class name. The test is skipped where no display exists.
 */
package com.torlaria.dnd;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import static com.torlaria.splash.Finder.find;

public class DragDropDemoTest {

    @Test
    public void aTreeNodeDraggedOntoTheLogIsLogged() throws Exception {
        // Without a display the frames cannot be made, so the test is skipped rather than failed.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(() -> DragDropDemo.main(new String[0]));
        // The most recently created frame is taken as the demo's window.
        Frame frame = Frame.getFrames()[Frame.getFrames().length - 1];
        final JTree tree = (JTree) find(frame, JTree.class);
        final DropLogArea log = (DropLogArea) find(frame, DropLogArea.class);
        SwingUtilities.invokeAndWait(() -> {
            // A row is selected first so the drag has a node to carry.
            tree.setSelectionRow(1);
            // The release point lies 20 pixels into the log but is given in the tree's
            // coordinates, since the events are dispatched to the tree.
            Point over = SwingUtilities.convertPoint(log, 20, 20, tree);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 10, 25, 0, false));
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, over.x, over.y, 1, false, MouseEvent.BUTTON1));
        });
        // An empty task waits for every event queued by the drag and drop to be handled before the
        // text is read.
        SwingUtilities.invokeAndWait(() -> { });
        // The frame is closed before the assertion, so a failure still leaves no window open.
        frame.dispose();
        assertTrue(log.getText(), log.getText().startsWith("com.torlaria.dnd.DropEvent"));
    }
}
