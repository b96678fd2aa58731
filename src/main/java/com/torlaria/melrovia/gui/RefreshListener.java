/*
 * Hands each action event to RockRidgeOptionPane.archiveQuickSet with the pane given at
 * construction; the event's details are ignored.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener
{
  private final RockRidgeOptionPane target;

  public void actionPerformed(ActionEvent evt)
  {
    RockRidgeOptionPane.archiveQuickSet(target);
  } // RefreshListener.actionPerformed

  RefreshListener(RockRidgeOptionPane target)
  {
    this.target = target;
  }
} // RefreshListener
