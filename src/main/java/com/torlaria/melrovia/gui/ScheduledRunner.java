package com.torlaria.melrovia.gui;

/**
 * Runs a queued update, then clears the pending flag and sets the earliest time the next repaint
 * is allowed.
 */
final class ScheduledRunner implements Runnable
{
  private final Runnable task;
  private final ImagePanel panel;
  
  public void run()
  {
    // The task runs before the flag is cleared, so no second repaint is queued while this one is
    // still running.
    task.run();
    
    //
    // We no longer have a repaint queued.
    ImagePanel.setRepaintPending(panel, false);

    //
    // Set next time at which a repaint is legal.
    ImagePanel.setUpdateNotBefore(panel, 
      System.currentTimeMillis() + ImagePanel.getThrottleInterval(panel));
  } // ScheduledRunner.run
  
  ScheduledRunner(Runnable aTask, ImagePanel aPanel)
  {
    task = aTask;
    panel = aPanel;
  } // ScheduledRunner init
} // ScheduledRunner
