package com.torlaria.melrovia.gui;

final class ProgressRefresher implements Runnable
{
  private final ImagePanel panel;

  /**
   * Updates the total bar, the current file name and the sector bar together.
   */
  public void run()
  {
    //
    // Total progress as a percentage.
    panel.totalProgress.setValue( (int) ((panel.totalSize * 100L) 
                                 / panel.totalBytes));
    
    //
    // Set up the counter text display.
    panel.progressText.setText(ImagePanel.getCurrentFile(panel));
    
    //
    // Show the bar as a percentage of the sector range.
    panel.fileProgress.setValue((int)
       (((ImagePanel.getTotalSectors(panel) - 
       ImagePanel.getWrittenSectors(panel)) * 100L) 
       / (ImagePanel.getFreeSectors(panel) 
       - ImagePanel.getWrittenSectors(panel) + 1L)));
  } // ProgressRefresher.run
  
  ProgressRefresher(ImagePanel aPanel)
  {
    panel = aPanel;
  } // ProgressRefresher init
} // ProgressRefresher
