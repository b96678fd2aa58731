/*
 * Builds the file system view and then the file choosers for a main pane, after an optional delay.
 * run chooses the view from MainRootPane's static flags and stores it on the host, possibly as
 * null. It then calls initChoosers and finally shows the startup dialog, so the view is set before
 * the choosers are built.
 */
package com.torlaria.melrovia.gui;

import com.torlaria.fs.LocalFilesystem;
import com.torlaria.fs.MultiFilesystem;

import java.rmi.RemoteException;

final class ChooserInitTask
  implements Runnable
  {

  private final MainRootPane chooserHost;
  /**
   * delay in milliseconds before the choosers are built
   */
  long delay = 0;

  public ChooserInitTask(MainRootPane _chooserHost)
    {
        this(_chooserHost, 0);
    }
    
    public ChooserInitTask(MainRootPane _chooserHost, long _delay)
    {
    	chooserHost = _chooserHost;
    	delay = 0;
    	delay = _delay;
    }

  public void run()
    {
      try
        {
        // A zero or negative delay only yields once; a delay of 500, for example, sleeps half a
        // second.
        if (delay <= 0)
          Thread.yield();
        else
          Thread.sleep(delay);
        }
      catch (InterruptedException ie)
        {
        // continue without the remaining delay
        }
        if (MainRootPane.debugLogging)
            System.err.println("Creating Filesystem View");
        try
        {
            if (!MainRootPane.fsViewEnabled)
                MainRootPane.setFileSystemView(chooserHost, null);
            else
            {
                // The local file system is wrapped under the name "Local" and stored on the host
                // first, because the view is then built from the stored file system.
                if (MainRootPane.multiFsEnabled)
                {
                    MainRootPane.setFilesystem(chooserHost, new MultiFilesystem(LocalFilesystem.getInstance(), "Local"));
                    MainRootPane.setFileSystemView(chooserHost, new com.torlaria.fs.RemoteFileSystemView(MainRootPane.getFilesystem(chooserHost)));
                }
                else
                    MainRootPane.setFileSystemView(chooserHost, new com.torlaria.fs.RemoteFileSystemView());
            }
        }
        catch(RemoteException re)
        {
            re.printStackTrace();
            // The view falls back to null, so the choosers are still created and the startup
            // dialog still appears.
            MainRootPane.setFileSystemView(chooserHost, null);
        }
        if (MainRootPane.debugLogging)
            System.err.println("Creating choosers");
        chooserHost.initChoosers();
        MainRootPane.getStartupDialog(chooserHost).showStartupDialog();
    }

  }
