/*
 * Text area that logs each drop it receives by appending the event's string form.
 */
package com.torlaria.dnd;

import java.awt.Point;

import javax.swing.JTextArea;

/**
 * Simple demonstration and tester.
 *
 */
public final class DropLogArea
  extends JTextArea
  implements DropListener {

  public DropLogArea(int rows, int cols) {
    super(rows, cols);
    setLineWrap(true);
  }

  public void drop(DropEvent evt) {
    // No newline is appended, so line wrap keeps consecutive entries readable.
    append(evt.toString());
  }

  public boolean accepts(Point point) {
    return true;
  }
}
