package com.torlaria.dnd;

import com.torlaria.splash.ImageLoader;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * A custom root pane that handles drag n drop. Client
 * <b>must</b> install this into their composite
 * component.
 *
 */
public class DropRootPane
extends JRootPane
implements DropTarget {
  private static ImageLoader imageLoader = new ImageLoader(DropRootPane.class);
  protected static Image droppableImage    = imageLoader.getImage("droppable.gif");
  protected static Image notDroppableImage = imageLoader.getImage("notdroppable.gif");

  protected Object        dragData   = null;
  protected JComponent    dragSource = null;

  // switch toggled by the demo and the glass pane when FsEntry.debug is set.
  static boolean forRoot;

  public DropRootPane() {
    super();
    // The glass pane must be a DragGlassPane; startDrag casts it.
    setGlassPane(new DragGlassPane(this));
  }


  /**
   * Find the top-most showing child of this container at
   * coodinate (x, y). Note, <b>x</b>, and <b>y</b>
   * should be relative to the specified <b>parent</b>.
   * Returns the parent itself if no child is there, and
   * <code>null</code> if the point is outside the parent.
   */
  private static Component findChildAt(Component parent, Point point) {
    // drop point not even in parent?
    int x = point.x;
    int y = point.y;
    // Points outside the parent return null, which ends both searches below.
    if (!parent.contains(x, y)) return null;

    // not a container at all, then no top level container.
    if (!(parent instanceof Container))
      return null;
    Component[] comps = ((Container)parent).getComponents();

    // find the first showing child located
    // at x, y.
    Component top = parent;
    // The first showing child that contains the point wins; since Swing lists later-added children
    // below earlier ones, this gives the top-most.
    next:
    for (int count = 0, size = comps.length; count < size; count++) {
      Component child = comps[count];

      // bad component?
      if (child == null ||
          !child.isShowing()) continue next;

      // found a target?
      Point childLocation = child.getLocation();
      // The child's location is relative to the parent, so subtracting it gives child coordinates.
      if (child.contains(x - childLocation.x,  y - childLocation.y)) {
        return child;
      }
    }
    // The parent itself means no child is at the point; callers treat this as the end of the
    // search.
    return top;
  }

  /**
   * Dig through some component and its parents to find
   * the outermost one that is a {@link DropTarget}.
   *
   * @return <code>null</code> if none found.
   */
  public static DropTarget findDropTarget(Component source) {
    // Keeps overwriting while climbing, so the outermost DropTarget is returned, not the nearest.
    DropTarget x = null;
    while (true) {
      if (source instanceof DropTarget) {
        x = ((DropTarget)source);
      }
      source = source.getParent();
      // Returns null when no ancestor, including source, is a DropTarget.
      if (source == null) return x;
    }
  }

  /**
   * Find the innermost drop listener (<i>parent</i> itself or
   * a descendent of it) that accepts x,y.
   *
   * @param parent container to search, always non-null.
   * @param point  real geometry where x, y are relative to
   *               <i>parent</i> component; if a listener is found
   *               it is set relative to that listener.
   */
  public static DropListener findDropListener(Component parent, Point point) {
    DropListener result = null;
    Point        found  = new Point();
    Point        loc    = new Point(point);

    // The search goes down one child level at a time, keeping the deepest accepting listener; a
    // child that doesn't accept leaves an outer result in place.
    top:
    while (true) {
      // accepted explicitly, then let it be.
      if (parent instanceof DropListener &&
          ((DropListener)parent).accepts(loc)) {
        result = (DropListener)parent;
        found.x = loc.x;
        found.y = loc.y;
      }

      // get the top most child at the point.
      Component top = findChildAt(parent, loc);

      // no kiddies, then end of line for children.
      if (top == null || top == parent) break top;
      parent = top;

      // offset from new potential root.
      Point ploc = parent.getLocation();
      // Moves loc into the new child's coordinates, e.g. loc (30,50) in a child at (10,20) becomes
      // (20,30).
      loc.x -= ploc.x;
      loc.y -= ploc.y;
    }

    // ok, we have a parent that accepts it, but it may
    // also have a more determanate drop target.
    if (result != null) {
      // point is changed only when a listener was found; otherwise it stays relative to the
      // original parent.
      point.x = found.x;
      point.y = found.y;
    }

    return result;
  }

  public boolean isDragging() {
    return dragData != null;
  }

  /**
   * Is the graphic of payload droppable at this location?
   *
   * @param  parent container to search; x, y are relative to it.
   * @return true if can be dropped at this location, false if not.
   */
  public static boolean isDroppableAt(Component parent,
                                   int x, int y) {
    // The same descent as findDropListener, but it returns at the first accepting component
    // instead of the deepest.
    Point loc    = new Point(x, y);
    while (true) {
      // ah, but it's known droppable at
      // this material location.
      if (parent instanceof DropListener &&
          ((DropListener)parent).accepts(loc)) return true;

      // get the top most child at the point.
      Component top = findChildAt(parent, loc);

      // dead end, no kidding.
      if (top == null || top == parent) return false;
      parent = top;

      // offset from new potential root.
      Point ploc = parent.getLocation();
      loc.x -= ploc.x;
      loc.y -= ploc.y;
    }
  }

  /**
   * Start a drag operation. Pass me the event source, the
   * drag container and some client payload data, then we
   * overlay a glass pane over the drag container
   *
   * @return the glass pane that follows the drag, or
   *         <code>null</code> if a drag is already running.
   */
  public MouseMotionListener startDrag(AWTEvent evt,
                                       JComponent dragSource,
                                       Object dragData) {
    // already dragging.
    if (this.dragData != null) return null;

    // The glass pane listens to the source component because that component keeps receiving the
    // drag's mouse events.
    this.dragSource = dragSource;
    this.dragData   = dragData;

    DragGlassPane pane = (DragGlassPane)getGlassPane();

    if (evt instanceof MouseEvent) {
      MouseEvent mevt = (MouseEvent)evt;

      // set initial drag point.
      pane.currentPoint = SwingUtilities.convertPoint((Component)mevt.getSource(),
                                                    mevt.getX(),
                                                    mevt.getY(),
                                                    pane);

      // center the drag icon on the pointer.
      pane.currentPoint.x -= 10;
      pane.currentPoint.y -= 10;
    }

    // show my drop pane.
    pane.setVisible(true);
    // These listeners are removed again in handleDrop when the drag ends.
    dragSource.addMouseListener(pane);
    dragSource.addMouseMotionListener(pane);
    return pane;
  }

}
