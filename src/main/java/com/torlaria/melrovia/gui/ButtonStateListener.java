/*
 * Keeps the Joliet autorun field and a supplied button enabled only while the panel's Joliet
 * autorun check box is selected, updating both on every change event.
 */
package com.torlaria.melrovia.gui;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ButtonStateListener
  implements ChangeListener
  {
  private final JButton button;
  private final CDPropertiesPanel panel;

  ButtonStateListener(JButton button,
                      CDPropertiesPanel panel)
    {
    this.button = button;
    this.panel = panel;
    }

  public void stateChanged(ChangeEvent e)
    {
    // Both controls read the same selection, so they always switch together.
    panel.jolietAutorunField.setEnabled(panel.jolietAutorunCheckBox.isSelected());
    button.setEnabled(panel.jolietAutorunCheckBox.isSelected());
    }

  }
