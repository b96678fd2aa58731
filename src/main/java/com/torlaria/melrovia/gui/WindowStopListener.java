/*
 * Turns a window close request into a "stop" action, with the writer's dialog as its source, so
 * closing goes through the image writer's own actionPerformed handling.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowStopListener
  extends WindowAdapter
  {

  private final ImageWriter target;

  public void windowClosing(WindowEvent e)
    {
        target.actionPerformed(new ActionEvent(target.dialog, ActionEvent.ACTION_PERFORMED, "stop"));
    }

  WindowStopListener(ImageWriter target)
    {
    this.target = target;
    }

  } /* class WindowStopListener */
