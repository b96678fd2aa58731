/*
 * Calls the panel's showPatternDialog on every action event and ignores the event's contents.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshActionListener
  implements ActionListener
  {
  private final CDPropertiesPanel panel;

  RefreshActionListener(CDPropertiesPanel panel)
    {
    this.panel = panel;
    }

  public void actionPerformed(ActionEvent e)
    {
    panel.showPatternDialog();
    }

  }
