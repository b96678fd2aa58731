/*
 * Shows the panel's totalBytes, formatted by ImagePanel.formatBytes, in its CD space label.
 */
package com.torlaria.melrovia.gui;

final class TimeUpdater implements Runnable
{
  private final ImagePanel panel;
  
  public void run()
  {
    panel.cdSpaceValue.setText(ImagePanel.formatBytes(panel.totalBytes));
  }
  
  TimeUpdater(ImagePanel aPanel)
  {
    panel = aPanel;
  } 
} // TimeUpdater
