/*
 * On each change event, enables the panel's rripOptionsButton exactly when rripCheckBox is
 * selected and disables it otherwise.
 */
package com.torlaria.melrovia.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class CheckBoxEnabledListener
  implements ChangeListener
  {
  private final CDPropertiesPanel panel;

  CheckBoxEnabledListener(CDPropertiesPanel panel)
    {
    this.panel = panel;
    }

  public void stateChanged(ChangeEvent e)
    {
    panel.rripOptionsButton.setEnabled(panel.rripCheckBox.isSelected());
    }

  }
