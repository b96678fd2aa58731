package com.torlaria.melrovia.gui;

import com.torlaria.splash.ImageView;

/**
 * Moves the progress panel to a new stage on the event thread. Each stage sets the earlier stage
 * icons to checks and the current one to an arrow.
 */
final class ProgressStateUpdater implements Runnable
{
  private final int stage; // the stage set by setStage
  private final ImagePanel panel;

  public void run()
  {
    try
    {
      if(stage == ImagePanel.getPrepareStage())
      {
        panel.prepareLabel.setIcon(ImagePanel.getArrowIcon());
        // The preparation stage sets a 2000 ms interval between refreshes and records the start
        // time used for the elapsed-time display.
        ImagePanel.setThrottleInterval(panel, 2000);
        panel.startTime = System.currentTimeMillis();
        panel.cdaAnimation.start();
      }
      else if(stage == ImagePanel.getIsoStage())
      {
        panel.prepareLabel.setIcon(ImagePanel.getArrowIcon());
        panel.isoLabel.setIcon(ImagePanel.getArrowIcon());

        //
        // Show that a check operation is being done.
        panel.progressText.setVisible(true);
        panel.fileProgress.setVisible(true);
        panel.revalidate();
        // Runs the file-count refresh right away instead of waiting for the next throttled update.
        ImagePanel.getFilesTask(panel).run();
      } // else(Checking file contents)
      else if(stage == ImagePanel.getJolietStage())
      {
        panel.prepareLabel.setIcon(ImagePanel.getArrowIcon());
        panel.isoLabel.setIcon(ImagePanel.getCheckIcon());
        panel.jolietLabel.setIcon(ImagePanel.getArrowIcon());

        //
        // Show that a check operation is being done.
        panel.progressText.setVisible(true);
        panel.fileProgress.setVisible(true);
        panel.revalidate();
        ImagePanel.getFilesTask(panel).run();
      } // else if(Checking Joliet filenames)
      else if(stage == ImagePanel.getHfsStage())
      {
        panel.prepareLabel.setIcon(ImagePanel.getArrowIcon());
        panel.isoLabel.setIcon(ImagePanel.getCheckIcon());
        panel.jolietLabel.setIcon(ImagePanel.getCheckIcon());
        panel.hfsLabel.setIcon(ImagePanel.getArrowIcon());


        //
        // Show that a check operation is being done.
        panel.progressText.setVisible(true);
        panel.fileProgress.setVisible(true);
        panel.revalidate();
        ImagePanel.getFilesTask(panel).run();
      } // if(Checking HFS contents)
      else if(stage == ImagePanel.getAllocateStage())
      {
        panel.prepareLabel.setIcon(ImagePanel.getCheckIcon());
        panel.isoLabel.setIcon(ImagePanel.getCheckIcon());
        panel.jolietLabel.setIcon(ImagePanel.getCheckIcon());
        panel.hfsLabel.setIcon(ImagePanel.getCheckIcon());
        panel.allocateLabel.setIcon(ImagePanel.getArrowIcon());
        panel.fileProgress.setVisible(false);
        panel.revalidate();
        ImagePanel.getFilesTask(panel).run();
      }
      else if(stage == ImagePanel.getWriteStage())
      {
        //
        // Start monitoring bytes
        panel.cdaAnimation.stop();
        // In the write stage the first animation is swapped for the second, and the interval is
        // later cut to 1000 ms so progress updates more often.
        panel.imagePanel.remove(panel.cdaAnimation);
        panel.imagePanel.add(panel.cdbAnimation);
        panel.cdbAnimation.start();

        //
        // Show the current byte progress.
        ImagePanel.getBytesTask(panel).run();
        panel.allocateLabel.setIcon(ImagePanel.getCheckIcon());
        panel.writeLabel.setIcon(ImagePanel.getArrowIcon());

        //
        // Show the progress bars
        panel.totalLabel.setVisible(true);
        panel.totalProgress.setVisible(true);
        panel.progressText.setVisible(true);
        panel.fileProgress.setVisible(true);

        //
        // Increase polling frequency so write progress is visible.
        ImagePanel.setThrottleInterval(panel, 1000);
      } // else if(Monitoring bytes)
      else if(stage == ImagePanel.getDoneStage())
      {
        //
        // Show the finished image and fill the progress bars
        panel.cdbAnimation.stop();
        // removeAll clears out whichever animation is still present before the finished image is
        // added.
        panel.imagePanel.removeAll();
        panel.imagePanel.add(new ImageView
                 (ImagePanel.getDoneImage()));
        panel.writeLabel.setIcon(ImagePanel.getCheckIcon());
        panel.totalProgress.setValue(panel.totalProgress.getMaximum());
        panel.progressText.setText(" ");
        panel.fileProgress.setValue
          (panel.fileProgress.getMaximum());

        //
        // Record the time writing finished.
        panel.finishTime = System.currentTimeMillis();

        //
        // Measure time elapsed since writing was started
        long time = panel.finishTime - panel.startTime;

        //
        // Split the elapsed time into seconds, minutes and hours
        Long parts[] = new Long[3];
        // For example, 3725000 ms gives 5 seconds, 2 minutes and 1 hour. Hours are not wrapped.
        parts[0] = new Long((time / 1000) % 60);
        parts[1] = new Long((time / 60000) % 60);
        parts[2] = new Long((time / 3600000));

        //
        // Update the "elapsed time" display
        panel.elapsedValue.setText(ImagePanel.getElapsedFormat().format(parts));
        panel.elapsedLabel.setVisible(true);
        panel.elapsedValue.setVisible(true);
      } // else if(Writing is now complete)
    } // try
    catch(Throwable t)
    {
      // Errors are reported instead of rethrown, so a failed stage update does not break the event
      // thread.
      new ErrorReporter().reportError(null, t);
    } // catch - something bad happened...
  } // ProgressStateUpdater.run

  ProgressStateUpdater(int a_stage, ImagePanel panel)
  {
    stage = a_stage;
    this.panel = panel;
  } // ProgressStateUpdater.init
} // ProgressStateUpdater
