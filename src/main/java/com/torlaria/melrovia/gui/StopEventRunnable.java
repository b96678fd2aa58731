/*
 * Delivers a stored action event to the monitor's listener, reading the listener field at run time
 * rather than at construction.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

final class StopEventRunnable implements Runnable
{
  private final ActionEvent event;
  private final LargeTransferMonitor target;

  StopEventRunnable(ActionEvent event, LargeTransferMonitor target)
  {
    this.event = event;
    this.target = target;
  }

  public void run()
  {
      target.listener.actionPerformed(event);
  }

}
