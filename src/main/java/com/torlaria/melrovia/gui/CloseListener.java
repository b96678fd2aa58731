/*
 * Hands each action event to RockRidgeOptionPane.distQuickSet with the pane given at construction;
 * the event's details are ignored.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseListener implements ActionListener
{
  private final RockRidgeOptionPane target;

  public void actionPerformed(ActionEvent evt)
  {
    RockRidgeOptionPane.distQuickSet(target);
  } // CloseListener.actionPerformed

  CloseListener(RockRidgeOptionPane target)
  {
    this.target = target;
  }
} // CloseListener
