/*
 * Keeps the HFS autorun field and a supplied button enabled only while the panel's HFS autorun
 * check box is selected, updating both on every change event.
 */
package com.torlaria.melrovia.gui;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class CheckBoxButtonListener
  implements ChangeListener
  {
  private final JButton button;
  private final CDPropertiesPanel panel;

  CheckBoxButtonListener(JButton button,
                         CDPropertiesPanel panel)
    {
    this.button = button;
    this.panel = panel;
    }

  public void stateChanged(ChangeEvent e)
    {
    // Both controls read the same selection, so they always switch together.
    panel.hfsAutorunField.setEnabled(panel.hfsAutorunCheckBox.isSelected());
    button.setEnabled(panel.hfsAutorunCheckBox.isSelected());
    }

  }
