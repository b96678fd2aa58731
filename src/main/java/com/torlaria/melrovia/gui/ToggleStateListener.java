/*
 * On each change event, enables the HFS options button and switches Mac HFS mode on the files pane
 * to match the HFS check box.
 */
package com.torlaria.melrovia.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ToggleStateListener
  implements ChangeListener
  {
  private final CDPropertiesPanel panel;

  ToggleStateListener(CDPropertiesPanel panel)
    {
    this.panel = panel;
    }

  public void stateChanged(ChangeEvent e)
    {
    panel.hfsOptionsButton.setEnabled(panel.hfsCheckBox.isSelected());
    panel.filesPane.setMacHFSEnabled(panel.hfsCheckBox.isSelected());
    }

  }
