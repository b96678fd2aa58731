/*
 * Shows list rows that the user can select with the mouse, drag out through the enclosing drop
 * root, and receive drops on, with a TreeListView handler deciding what drops and double-clicks
 * mean. Mouse presses and releases drive the selection model directly instead of going through the
 * list's default handling. A drag motion event starts a drag from the drop target, and later drag
 * events go to the listener it returns. The dragging flag, set when that drag starts and cleared
 * on the next release, ties the two event paths together.
 */
package com.torlaria.splash;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import com.torlaria.dnd.DropEvent;
import com.torlaria.dnd.DropListener;
import com.torlaria.dnd.DropRootPane;
import com.torlaria.dnd.DropTarget;

final class DragSelectList extends JList implements DropListener {
  /**
   * Listener returned by startDrag; while the drop target reports a drag in progress, every drag
   * motion event is forwarded to it.
   */
  private MouseMotionListener dragListener;

  /**
   * True from the moment a drag is started until the next mouse release, which then goes straight
   * to default handling.
   */
  private boolean dragging;

  private final TreeListView handler;

  public DragSelectList(TreeListView handler, ListModel datamodel) {
    super(datamodel);
    this.handler = handler;
    dragging = false;
    setCellRenderer(super.getCellRenderer());
  }

  public void drop(DropEvent event) {
    // The drop point is turned into a row index; locationToIndex gives -1 when the list is empty,
    // so the handler must accept that value.
    handler.dragEntered(event, locationToIndex(event.getLocation()));
  }

  public boolean accepts(Point point) {
    // Drops are refused outright while the handler has dropping switched off, before any row
    // lookup is done.
    if (!handler.dropEnabled) {
      return false;
    }
    return handler.acceptsDropAt(point, locationToIndex(point));
  }

  public Dimension getMinimumSize() {
    // Inside a container the list is never reported smaller than its parent, so it fills the whole
    // visible area.
    if (getParent() != null) {
      return getParent().getSize();
    }
    return super.getMinimumSize();
  }

  public Dimension getPreferredSize() {
    if (getParent() == null) {
      return super.getPreferredSize();
    }
    Dimension prefsize = super.getPreferredSize();
    Dimension parsize = getParent().getSize();
    // Each side takes the larger of the two, e.g. a preferred 200x80 in a 300x400 parent gives
    // 300x400.
    return new Dimension(Math.max(prefsize.width, parsize.width),
        Math.max(prefsize.height, parsize.height));
  }

  protected void processMouseEvent(MouseEvent e) {
    e = GuiUtils.clearButtonModifiers(e);
    // releasing the mouse ends a drag started in processMouseMotionEvent
    if (dragging && (MouseEvent.MOUSE_RELEASED == e.getID())) {
      dragging = false;
      super.processMouseEvent(e);
      return;
    }
    int row = locationToIndex(e.getPoint());
    // Points on an empty list and any non-left button fall back to the list's default handling.
    if (row == -1 || (!SwingUtilities.isLeftMouseButton(e))) {
      super.processMouseEvent(e);
      return;
    }
    // From here the event is consumed and never passed to super, so the list's own mouse listeners
    // do not see it.
    e.consume();
    requestFocus();
    ListSelectionModel selectionmodel = getSelectionModel();
    // Control toggles a single row, and only on release; the press is ignored so it cannot change
    // the selection twice.
    if (e.isControlDown()) {
      if (MouseEvent.MOUSE_RELEASED == e.getID()) {
        if (selectionmodel.isSelectedIndex(row)) {
          selectionmodel.removeSelectionInterval(row, row);
          return;
        }
        selectionmodel.addSelectionInterval(row, row);
      }
      return;
    }
    if (e.isShiftDown()) {
      // Shift extends from the anchor on press and adds to the existing selection rather than
      // replacing it; with no anchor only the clicked row is added.
      if (MouseEvent.MOUSE_PRESSED == e.getID()) {
        int i = selectionmodel.getAnchorSelectionIndex();
        if (i == -1) {
          selectionmodel.addSelectionInterval(row, row);
          return;
        }
        selectionmodel.addSelectionInterval(i, row);
      }
      return;
    }
    // Single clicks do nothing here; a double click hands the row's element from the handler's
    // model to selectNodeIn.
    if (MouseEvent.MOUSE_CLICKED == e.getID()) {
      if (e.getClickCount() < 2) {
        return;
      }
      Object o = handler.model.getElementAt(row);
      TreeListView.selectNodeIn(handler, o);
      return;
    }
    // Pressing an already selected row leaves a multi-row selection intact so a drag begun there
    // carries every selected value; the selection narrows to that row only on release.
    if (selectionmodel.isSelectedIndex(row)) {
      if (MouseEvent.MOUSE_RELEASED != e.getID()) {
        return;
      }
      selectionmodel.setSelectionInterval(row, row);
      return;
    }
    if (MouseEvent.MOUSE_PRESSED != e.getID()) {
      return;
    }
    selectionmodel.setSelectionInterval(row, row);
  }

  protected void processMouseMotionEvent(MouseEvent e) {
    if (MouseEvent.MOUSE_DRAGGED != e.getID()) {
      super.processMouseMotionEvent(e);
      return;
    }
    // With dragging off, drag events are swallowed rather than passed to super.
    if (!handler.dragEnabled) {
      return;
    }
    // Without a drop target in the hierarchy the list keeps its ordinary drag behaviour.
    DropTarget droptarget = DropRootPane.findDropTarget(this);
    if (droptarget == null) {
      super.processMouseMotionEvent(e);
      return;
    }
    if (droptarget.isDragging()) {
      dragListener.mouseDragged(e);
      return;
    }
    // Control held while dragging adds the row under the pointer to the selection before the drag
    // begins.
    if (e.isControlDown()) {
      int dragOverRow = locationToIndex(e.getPoint());
      if (dragOverRow != -1) {
        ListSelectionModel mod = getSelectionModel();
        mod.addSelectionInterval(dragOverRow, dragOverRow);
      }
    }
    Object[] selectedValues = getSelectedValues();
    if (selectedValues == null) {
      return;
    }
    e.consume();
    dragging = true;
    // The listener returned here receives the rest of this drag's motion events.
    dragListener = droptarget.startDrag(e, this, selectedValues);
  }

}
