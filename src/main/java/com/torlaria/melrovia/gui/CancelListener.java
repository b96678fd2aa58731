/*
 * Forwards any action event to the cancel method of the dialog given at construction.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener
{
  private final HfsOptionDialog target;
  
  public void actionPerformed(ActionEvent event)
  {
    target.cancel();
  }
  
  CancelListener(HfsOptionDialog aTarget)
  {
    target = aTarget;
  }
}
