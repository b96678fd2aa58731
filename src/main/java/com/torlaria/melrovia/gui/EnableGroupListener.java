/*
 * Enables the three ISO level radio buttons and the Joliet and rrip check boxes only while the
 * panel's ISO check box is selected.
 */
package com.torlaria.melrovia.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class EnableGroupListener
  implements ChangeListener
  {
  private final CDPropertiesPanel panel;

  EnableGroupListener(CDPropertiesPanel panel)
    {
    this.panel = panel;
    }

  public void stateChanged(ChangeEvent e)
    {
    // One read of the selection drives all five controls, so they always change together.
    boolean isoFlag = panel.isoCheckBox.isSelected();
    panel.iso1Radio.setEnabled(isoFlag);
    panel.iso2Radio.setEnabled(isoFlag);
    panel.iso3Radio.setEnabled(isoFlag);
    panel.jolietCheckBox.setEnabled(isoFlag);
    panel.rripCheckBox.setEnabled(isoFlag);
    }

  }
