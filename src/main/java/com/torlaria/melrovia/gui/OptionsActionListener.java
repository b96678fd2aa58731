/*
 * Calls the panel's browseHfsFile on every action event and ignores the event's contents.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OptionsActionListener
  implements ActionListener
  {
  private final CDPropertiesPanel panel;

  OptionsActionListener(CDPropertiesPanel panel)
    {
    this.panel = panel;
    }

  public void actionPerformed(ActionEvent e)
    {
    panel.browseHfsFile();
    }

  }
