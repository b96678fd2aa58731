/*
 * Copies the panel's file count and byte count into their labels, reading both when it runs rather
 * than when it is built.
 */
package com.torlaria.melrovia.gui;

final class CounterUpdater implements Runnable
{
  private final ImagePanel panel;
  
  public void run()
  {
    //
    // Show the new values
    panel.filesValue.setText(String.valueOf(
        panel.filesWritten));
    panel.fileBytesValue.setText(ImagePanel.formatBytes(
        panel.bytesWritten));
  } // CounterUpdater.run
  
  CounterUpdater(ImagePanel aPanel)
  {
    panel = aPanel;
  } // CounterUpdater init
} // CounterUpdater
