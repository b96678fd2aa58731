package com.torlaria.splash;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import com.torlaria.dnd.DropEvent;
import com.torlaria.dnd.DropListener;
import com.torlaria.dnd.DropRootPane;
import com.torlaria.dnd.DropTarget;

/**
 * Table of a TreeListView that handles row selection, dragging and
 * dropping.
 */
final class ScrollWindow extends JTable implements DropListener {

    private final TreeListView owner;
    
    private MouseMotionListener dragListener;
    
    /**
     * Set when a drag starts from this table, so the release that ends it skips the selection
     * logic.
     */
    private boolean dragging;

    public ScrollWindow(TreeListView owner, TableModel model) {
        super(model);
        this.owner = owner;
        dragging = false; // Should not need to call this.
    }

    static TreeListView getOwner(ScrollWindow scroll) {
        return scroll.owner;
    }

    /**
     * A drop ends the drag. The owner gets the event and the row under the drop point, which is -1
     * when the point falls outside every row.
     */
    public void drop(DropEvent dropEvent) {
        Point location = dropEvent.getLocation();
        owner.dragExited(dropEvent, rowAtPoint(location));
    }

    public boolean accepts(Point point) {
        if (!owner.dropEnabled) {
            return false;
        }
        return owner.acceptsDropOnRow(point, rowAtPoint(point));
    }

    /**
     * Fills the viewport: when there is a parent, the minimum size is the parent's full size.
     */
    public Dimension getMinimumSize() {
        if (getParent() != null) {
            return getParent().getSize();
        }
        return super.getMinimumSize();
    }

    /**
     * Never smaller than the parent, so the table covers an empty viewport but still scrolls when
     * its rows need more room. Example: preferred 200x100 in a 300x400 parent gives 300x400.
     */
    public Dimension getPreferredSize() {
        if (getParent() == null) {
            return super.getPreferredSize();
        }
        Dimension prefSize = super.getPreferredSize();
        Dimension size = getParent().getSize();
        return new Dimension(Math.max(prefSize.width, size.width), Math.max(
                prefSize.height, size.height));
    }

    /**
     * Handles the row selection: control toggles a row on release, shift
     * extends from the anchor on press, a plain press or release selects a
     * single row and a double click passes the row's value to the owner.
     */
    protected void processMouseEvent(MouseEvent event) {

        event = GuiUtils.clearButtonModifiers(event);
        // The release that ends a drag goes straight to the super class.
        if (dragging && event.getID() == MouseEvent.MOUSE_RELEASED) {
            dragging = false;
            super.processMouseEvent(event);
            return;
        }
        int row = rowAtPoint(event.getPoint());

        // -1 means the point is below the last row. Such presses, and all non-left buttons, keep
        // the default handling.
        if ((row == -1) || !SwingUtilities.isLeftMouseButton(event)) {
            super.processMouseEvent(event);
            return;
        }

        // The user's clicked on an object, we're going to consume
        // this event. We also grab the keyboard focus.
        event.consume();
        requestFocus();

        ListSelectionModel sm = getSelectionModel();
        // Control toggles only on release, so the press of a control-drag leaves the selection
        // untouched.
        if (event.isControlDown()) {
            if (event.getID() != MouseEvent.MOUSE_RELEASED) {
                return;
            }
            if (sm.isSelectedIndex(row)) {
                sm.removeSelectionInterval(row, row);
                return;
            }
            sm.addSelectionInterval(row, row);
        } else if (event.isShiftDown()) {
            if (event.getID() != MouseEvent.MOUSE_PRESSED) {
                return;
            }
            int anchorIndex = sm.getAnchorSelectionIndex();
            if (anchorIndex == -1) {
                sm.addSelectionInterval(row, row);
                return;
            }
            sm.addSelectionInterval(anchorIndex, row);
        } else {
            // Enforce one selection with no modifier.
            boolean handleEvent = event.getID() == MouseEvent.MOUSE_CLICKED;
            if (handleEvent) {
                // A double click on the row hands its value to the owner.
                if (event.getClickCount() >= 2) {
                    TreeListView.selectNodeIn(owner, getValueAt(row, 0));
                }
                return;
            }
            // A press on an already selected row waits for the release, so dragging a multiple
            // selection keeps it. A release with no drag narrows the selection to this row.
            if (sm.isSelectedIndex(row)) {
                handleEvent = event.getID() == MouseEvent.MOUSE_RELEASED;
                if (handleEvent) {
                    sm.setSelectionInterval(row, row);
                }
                return;
            }
            // A press on an unselected row selects it at once, so a drag can start from it.
            handleEvent = event.getID() == MouseEvent.MOUSE_PRESSED;
            if (handleEvent) {
                sm.setSelectionInterval(row, row);
            }
        }
    }

    /**
     * Take drag and drop over the list
     */
    protected void processMouseMotionEvent(MouseEvent event) {
        if (event.getID() != MouseEvent.MOUSE_DRAGGED) {
            super.processMouseMotionEvent(event);
            return;
        }
        // With dragging off, drag motions are dropped without the default drag selection.
        if (!owner.dragEnabled) {
            return;
        }
        DropTarget dropTarget = DropRootPane.findDropTarget(this);
        if (dropTarget == null) {
            super.processMouseMotionEvent(event);
            return;
        }
        if (dropTarget.isDragging()) {
            // An active drag gets the motion event.
            dragListener.mouseDragged(event);
            return;
        }
        // Control while dragging adds the row under the pointer to what gets dragged.
        if (event.isControlDown()) {
            int newIndx = rowAtPoint(event.getPoint());
            if (newIndx != -1) {
                getSelectionModel().addSelectionInterval(newIndx, newIndx);
            }
        }
        int[] selectedRows = getSelectedRows();
        if (selectedRows == null) {
            return;
        }
        // Consumed so the table's own drag handling does not run. The flag sends the matching
        // release past the selection logic.
        event.consume();
        dragging = true;
        // Load up the row values, I.E. nodes.
        Object[] nodes = new Object[selectedRows.length];
        // Selected rows are this table's rows. Their values are read from the owner's tableModel,
        // column 0.
        for (int i = 0; i < selectedRows.length; ++i) {
            nodes[i] = owner.tableModel.getValueAt(selectedRows[i], 0);
        }
        // start the drag on the drop target and keep its drag listener
        dragListener = dropTarget.startDrag(event, this, nodes);
    }
}
