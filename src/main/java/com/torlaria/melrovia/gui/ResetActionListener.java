/*
 * Calls the panel's showRockRidgeOptions on every action event and ignores the event's contents.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetActionListener
  implements ActionListener
  {
  private final CDPropertiesPanel panel;

  ResetActionListener(CDPropertiesPanel panel)
    {
    this.panel = panel;
    }

  public void actionPerformed(ActionEvent e)
    {
    panel.showRockRidgeOptions();
    }

  }
