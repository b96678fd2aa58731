/*
 * Forwards any action event to the confirm method of the dialog given at construction, ignoring
 * the event's details.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmListener implements ActionListener
{
  private final HfsOptionDialog target;
  
  public void actionPerformed(ActionEvent event)
  {
    target.confirm();
  }
  
  ConfirmListener(HfsOptionDialog aTarget)
  {
    target = aTarget;
  }
}
