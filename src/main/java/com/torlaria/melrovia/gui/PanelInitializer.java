package com.torlaria.melrovia.gui;

final class PanelInitializer implements Runnable
{
  private final ImagePanel panel;
  
  /**
   * Sets the panel to the done stage and reports any failure instead of throwing it.
   */
  public void run()
  {
    //
    // Move the panel to its finished stage
    try
    {
      ImagePanel.setStage(panel, ImagePanel.getDoneStage());
    }
    catch(Throwable t)
    {
      new ErrorReporter().reportError(panel, t);
    }
  } // PanelInitializer.run
  
  PanelInitializer(ImagePanel aPanel)
  {
    panel = aPanel;
  } // PanelInitializer init
} // PanelInitializer
