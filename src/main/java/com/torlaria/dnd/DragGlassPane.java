package com.torlaria.dnd;

import com.melrovia.FsEntry;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Implemented as a useful default drag-n-drop
 * glass pane for use with the DropRootPane.
 *
 */
class DragGlassPane
extends JComponent
implements MouseMotionListener, MouseListener {
  final private DropRootPane owner;
  Point     previousPoint; // previous drag point.
  Point     currentPoint;  // current drag point.
  Rectangle dirtyRect;     // computed dirty area.

  public DragGlassPane(DropRootPane owner) {
    super();
    this.owner     = owner;
    previousPoint  = new Point();
    // An x of -1 marks "no drag point"; paint draws nothing until a drag sets it.
    currentPoint   = new Point(-1,-1);
    dirtyRect      = new Rectangle();
    // Mouse events must be enabled for processMouseEvent to see the release that ends a drag.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    setVisible(false);
  }

  /**
   * Called both from the drag source's release and from this pane's own release; clearing dragData
   * on the first call makes the second one only reset the point.
   */
  protected void handleDrop(MouseEvent event) {
    if (owner.dragData != null) {
      // stop listening to the drag source.
      if (owner.dragSource != null) {
        owner.dragSource.removeMouseListener(this);
        owner.dragSource.removeMouseMotionListener(this);
        owner.dragSource = null;
      }
      setVisible(false);
      repaint();
      currentPoint.x = -1;
      currentPoint.y = -1;

      Container drawContainer = owner.getContentPane();

      // convert point from drag source to drag container
      // (aka content pane)
      Point loc = SwingUtilities.convertPoint((Component)event.getSource(),
                                              event.getX(),
                                              event.getY(),
                                              drawContainer);
      // find the drop listener at the point; loc becomes
      // relative to that listener.
      DropListener target = DropRootPane.findDropListener(drawContainer, loc);

      DropEvent devt = new DropEvent(this, loc, event.getModifiers(), owner.dragData);
      // Cleared before the drop is queued, so isDragging is already false when the listener runs
      // and a new drag may start.
      owner.dragData = null;

      // invoke the drop to the receiving component.
      if (target == null) return;
      // The drop is deferred, so the listener runs after this release event has been fully
      // processed.
      SwingUtilities.invokeLater(new DropTask(target, devt));
      return;
    }

    // reset for new drag.
    currentPoint.x = -1;
    currentPoint.y = -1;
  }

  public void mouseClicked(MouseEvent ignore) {
  }

  public void mouseDragged(MouseEvent event) {
    Rectangle dirty = dirtyRect;

    previousPoint.x = currentPoint.x;
    previousPoint.y = currentPoint.y;

    // convert the event point from the drag source's
    // coordinates to this glass pane's coordinates,
    // centering the drag icon on the pointer.
    Point point  = event.getPoint();
    // Both screen locations are read on every event; the difference maps source coordinates onto
    // the glass pane.
    Point srcLoc = getLocationOnScreen();
    Point tgtLoc = owner.dragSource.getLocationOnScreen();

    // Subtracting 10 puts the pointer near the centre of the 21-pixel icon, e.g. a point at
    // (50,40) with zero offset draws at (40,30).
    currentPoint.x = point.x + (tgtLoc.x - srcLoc.x) - 10;
    currentPoint.y = point.y + (tgtLoc.y - srcLoc.y) - 10;

    // ok, now we will repaint only local damaged
    // drag item (and it's previous location).
    dirty.x      = currentPoint.x;
    dirty.y      = currentPoint.y;
    // The 21-by-21 area is the icon size, so only the icon is repainted.
    dirty.height = dirty.width = 21;

    // A negative previous x means no earlier icon, so there is no old spot to erase.
    if (previousPoint.x >= 0) {
      dirty.add(previousPoint.x, previousPoint.y);
      dirty.add(previousPoint.x + 21, previousPoint.y + 21);
    }

    // Painted at once so the icon follows the pointer without waiting for queued repaints.
    paintImmediately(dirtyRect);

    if (FsEntry.debug) DropRootPane.forRoot = !DropRootPane.forRoot;
  }

  public void mouseEntered(MouseEvent ignore) {
  }

  public void mouseExited(MouseEvent ignore) {
  }

  public void mouseMoved(MouseEvent ignore) {
  }

  public void mousePressed(MouseEvent ignore) {
  }

  public void mouseReleased(MouseEvent event) {
    handleDrop(event);
  }

  public void paint(Graphics g) {
    if (currentPoint.x < 0) return;
    Component c = owner.getContentPane();
    Point p = c.getLocation();

    // Adding 10 back tests the pointer position instead of the icon corner, relative to the
    // content pane.
    boolean isDroppable = DropRootPane.isDroppableAt(c,
            currentPoint.x - p.x + 10, currentPoint.y - p.y + 10);
    if (isDroppable) {
      g.drawImage(DropRootPane.droppableImage, currentPoint.x, currentPoint.y, this);
      return;
    }

    g.drawImage(DropRootPane.notDroppableImage, currentPoint.x, currentPoint.y, this);
  }

  /**
   * While dragging, this swallows presses and clicks so components underneath don't react.
   */
  protected void processMouseEvent(MouseEvent evt) {
    // while dragging, only a release is handled and nothing is passed on.
    if (owner.dragData != null) {
      if (evt.getID() == MouseEvent.MOUSE_RELEASED) {
        handleDrop(evt);
      }
      return;
    }
    super.processMouseEvent(evt);
  }
}
