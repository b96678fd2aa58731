/*
 * Hides the help window when a close is requested instead of disposing it, so the same window can
 * be shown again.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHider
  extends WindowAdapter
  {

  private final HelpWindow dialog;

  WindowCloseHider(HelpWindow dialog)
    {
    this.dialog = dialog;
    }

  public void windowClosing(WindowEvent e)
    {
    dialog.setVisible(false);
    }

  } /* class WindowCloseHider */
