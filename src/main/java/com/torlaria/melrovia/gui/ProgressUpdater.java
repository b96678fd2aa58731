package com.torlaria.melrovia.gui;

final class ProgressUpdater implements Runnable
{
  private final ImagePanel panel;
  
  /**
   * The +1 in the divisor stops a division by zero when the free and written sector counts are
   * equal.
   */
  public void run()
  {
    //
    // Show the bar as a percentage of the sector range.
    panel.fileProgress.setValue((int)
       (((ImagePanel.getTotalSectors(panel) - 
       ImagePanel.getWrittenSectors(panel)) * 100L) 
       / (ImagePanel.getFreeSectors(panel) 
       - ImagePanel.getWrittenSectors(panel) + 1L)));
  } // ProgressUpdater.run
  
  ProgressUpdater(ImagePanel aPanel)
  {
    panel = aPanel;
  } // ProgressUpdater init
} // ProgressUpdater
