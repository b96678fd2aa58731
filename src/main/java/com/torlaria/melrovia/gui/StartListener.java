package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class StartListener implements ActionListener
{
  private final HfsOptionDialog target;
  
  public void actionPerformed(ActionEvent event)
  {
    // Despite the class name, this listener cancels the dialog.
    target.cancel();
  }
  
  StartListener(HfsOptionDialog aTarget)
  {
    target = aTarget;
  }
}
