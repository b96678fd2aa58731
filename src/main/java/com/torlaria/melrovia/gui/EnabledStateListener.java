/*
 * On each change event, enables the panel's ISO options button exactly when the ISO check box is
 * selected.
 */
package com.torlaria.melrovia.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class EnabledStateListener
  implements ChangeListener
  {
  private final CDPropertiesPanel panel;

  EnabledStateListener(CDPropertiesPanel panel)
    {
    this.panel = panel;
    }

  public void stateChanged(ChangeEvent e)
    {
    panel.isoOptionsButton.setEnabled(panel.isoCheckBox.isSelected());
    }

  }
