package com.torlaria.dnd;

import java.awt.Point;
import java.util.EventObject;

import javax.swing.JComponent;

/**
 * Event passed to a {@link DropListener DropListener}
 * when data is dropped on it.
 *
 */
public class DropEvent extends EventObject {
  protected Object  data;
  protected Point   location;
  protected int     modifiers;

  public DropEvent(JComponent dragPane,
                   Point location,
                   int modifiers,
                   Object data) {
    super(dragPane);
    this.data      = data;
    this.location  = location;
    this.modifiers = modifiers;
  }

  /**
   * Modifiers default to 0, meaning no mouse buttons or keys are recorded.
   */
  public DropEvent(JComponent dragPane,
                   Point location,
                   Object data) {
    this(dragPane, location, 0, data);
  }

  public Object getData() {
    return data;
  }

  /**
   * Where was the item dropped, relative
   * to the drop listener.
   *
   * @return Point(x,y).
   */
  public Point getLocation() {
    // Returned directly, so changes by the caller affect this event.
    return location;
  }

  public int getModifiers() {
    return modifiers;
  }
}
