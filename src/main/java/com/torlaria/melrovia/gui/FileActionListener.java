/*
 * Calls the panel's showIsoLevelDialog on every action event and ignores the event's contents.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FileActionListener
  implements ActionListener
  {
  private final CDPropertiesPanel panel;

  FileActionListener(CDPropertiesPanel panel)
    {
    this.panel = panel;
    }

  public void actionPerformed(ActionEvent e)
    {
    panel.showIsoLevelDialog();
    }

  }
