/*
 * Calls the panel's browseJolietFile on every action event, whatever the event holds.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveActionListener
  implements ActionListener
  {
  private final CDPropertiesPanel panel;

  SaveActionListener(CDPropertiesPanel panel)
    {
    this.panel = panel;
    }

  public void actionPerformed(ActionEvent e)
    {
    panel.browseJolietFile();
    }

  } /* class SaveActionListener */
