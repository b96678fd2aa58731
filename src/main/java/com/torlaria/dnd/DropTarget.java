package com.torlaria.dnd;

import java.awt.AWTEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

/**
 * Implemented by containers that can run a drag-n-drop
 * operation, such as the {@link DropRootPane DropRootPane}.
 * A drag source looks up such a container among its
 * ancestors and asks it to start the drag.
 *
 */
public interface DropTarget {
    /**
     * Start a drag.
     *
     * @param evt      the event that started the drag.
     * @param src      the source Component that receives the mouse events.
     * @param dragData client data describing the nature of the drag.
     * @return a listener for the drag's mouse motion, may be <code>null</code>.
     */
    public MouseMotionListener startDrag(AWTEvent evt, JComponent src, Object dragData);

    /**
     * Is dragdrop in progress?
     *
     * @return true if dragdrop is active.
     */
    public boolean isDragging();
}
