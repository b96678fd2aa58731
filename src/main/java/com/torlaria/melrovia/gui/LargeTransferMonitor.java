/*
 * Watches an image write and, once a reported size passes the 50M limit, queues an application
 * message on the Swing event thread, followed by a "stop" action to the listener. The fired flag
 * makes this happen at most once. A sizeLimit other than -1 skips the check while the writer's
 * last block is at or below it.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.FsEntry;
import com.melrovia.IsoImageWriter;
import com.melrovia.Visitor;
import com.melrovia.WriteListenerAdapter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Monitors Write transfers for large write operations
 * (> 50M).
 */
public class LargeTransferMonitor
  extends WriteListenerAdapter implements Runnable
  {
  ActionListener listener;
  boolean fired;
  long sizeLimit = -1;
  private long bytesRead = 0;
  /**
   * 2048 × 25,600 = 52,428,800 bytes, so an allocation of 25,601 blocks triggers a stop.
   */
  private static final long IMAGE_LIMIT = 2048L * 25600L; // 50M
  public LargeTransferMonitor(ActionListener _listener)
    {
        this(_listener, -1);
    }
  
  public LargeTransferMonitor(ActionListener _listener, long _sizeLimit)
  {
        listener = _listener;
        sizeLimit = _sizeLimit;
        fired = false;
    }
  
  public void onAllocate(IsoImageWriter _writer, long startPos, long nBlocks,
				Visitor _visitor)
    {
    if (fired)
      return;
    // With sizeLimit 1000, for example, nothing is checked until getLastBlock passes block 1000.
    if (sizeLimit != -1 && _writer.getLastBlock() <= sizeLimit)
      return;
    if (2048L * nBlocks > IMAGE_LIMIT)
        stopTransfer();
    	
    }
    
    public void onFound(IsoImageWriter _writer, FsEntry _entry)
    {
    }
    
    public void onImageSize(IsoImageWriter writer, long nBlocks)
    {
        if (fired)
            return;
        if (sizeLimit != -1 && writer.getLastBlock() <= sizeLimit)
            return;
        if (nBlocks > IMAGE_LIMIT)
            stopTransfer();
        }
        
    private void stopTransfer()
    {
    	if (fired)
    		return;
    	try
    	{
    		fired = true;
    		ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "stop");
            // Both tasks run in queue order on the event thread, so the message is shown before
            // the listener gets the "stop" event, and the caller never blocks.
            SwingUtilities.invokeLater(this);
            SwingUtilities.invokeLater(new StopEventRunnable(ae, this));
        }catch (Exception e) {}
        }

 public void run()
 {
 	MainRootPane.showAppMessage((Component) null);
 }       
    
    }
