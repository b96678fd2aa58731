/*
 * Watches an ISO image write for sizes above the CD limit and, the first time one is seen, shows a
 * warning on the Swing event thread and then may send a "stop" action to the listener. Sizes
 * arrive through onAllocate and onImageSize, and both of them go through stopTransfer.
 * stopTransfer sets the stopped flag and then blocks until run has finished on the event thread.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.FsEntry;
import com.melrovia.IsoImageWriter;
import com.melrovia.Visitor;
import com.melrovia.WriteListenerAdapter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Monitors for Large CD image (over 650M)
 */
public class CdLimitMonitor
  extends WriteListenerAdapter implements Runnable
  {
  ActionListener listener = null;
  boolean showDialog = false;
  boolean stopped = false;
  private long bytesSeen = 0;
  /**
   * 650 × 1,048,576 = 681,574,400 bytes, which is 332,800 blocks of 2048 bytes.
   */
  private static final long CD_LIMIT_BYTES  = 681574400L; // 650M

  /**
   * construct a monitor to stop the writing transfer
   * if it is over the CD limit.  This version pops up a
   * dialog warning about too large a transfer size
   */
  public CdLimitMonitor()
    {
    }

  public CdLimitMonitor(ActionListener _listener)
    {
    this(_listener, true);
    }

  public CdLimitMonitor(ActionListener _listener, boolean _showDialog)
    {
    listener = _listener;
    showDialog = _showDialog;
    stopped = false;
    }

  public void onFound(IsoImageWriter _writer, FsEntry _entry)
    {
    }

  public void run()
    {
    int reply = -1;
    String [] choices = {Messages.getGuiBundle().getString("Btn.Continue"), Messages.getGuiBundle().getString("Btn.Cancel")};

    if (showDialog)
      {
      JOptionPane.showMessageDialog(null, com.torlaria.splash.MultiLineLabel.createLabel(
              Messages.getGuiBundle().getString("CDEveryWhere" + ".cdlimit.DialogMsg")),
            Messages.getGuiBundle().getString("AppName"),
             JOptionPane.WARNING_MESSAGE);
      }
    else
      {
      reply = JOptionPane.showOptionDialog(null, com.torlaria.splash.MultiLineLabel.createLabel(
              Messages.getGuiBundle().getString("CDEveryWhere" + ".cdlimit.DialogMsg")),
            Messages.getGuiBundle().getString("AppName"),
             JOptionPane.YES_NO_OPTION,
             JOptionPane.WARNING_MESSAGE,
             null,
             choices,
             choices[0]);
      }
    // With the plain warning, the stop is always sent. With the option dialog, it is sent only for
    // index 1, the Cancel choice, so Continue or closing the dialog (-1) lets the write go on.
    if (showDialog || reply == 1)
        listener.actionPerformed(new ActionEvent(this,
                                 ActionEvent.ACTION_PERFORMED,
                                 "stop"));
    }

  public void onAllocate(IsoImageWriter _writer, long startPos, long nBlocks,
				Visitor _visitor)
    {
    // The product is computed as a long. 332,801 blocks give 681,576,448 bytes and trigger a stop;
    // 332,800 blocks do not.
    if (2048L * nBlocks > CD_LIMIT_BYTES)
        stopTransfer();
    }

  public void onImageSize(IsoImageWriter _writer, long _imageSize)
    {
    if (_imageSize > CD_LIMIT_BYTES)
      stopTransfer();
    }

  private void stopTransfer()
  	{
    if (stopped)
      return;
    // The flag is set before the dialog, so reports that arrive while it is open return early and
    // the warning appears once.
    stopped = true;
    try
    	{
    	// invokeAndWait holds the calling thread until run returns, so it cannot be called from
    	// the event thread itself; any exception is swallowed.
    	SwingUtilities.invokeAndWait(this);
    	}
    catch(Exception e)
    	{}
  	}

  }
