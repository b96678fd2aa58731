package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StopListener implements ActionListener
{
  private final HfsOptionDialog target;
  
  public void actionPerformed(ActionEvent event)
  {
    // Despite the class name, this listener confirms the dialog.
    target.confirm();
  }
  
  StopListener(HfsOptionDialog aTarget)
  {
    target = aTarget;
  }
}
