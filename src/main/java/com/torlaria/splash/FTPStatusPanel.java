/*
 * Shows the progress of FTP transfers in a frame of its own, one panel per FTP source. handleEvent
 * creates a panel the first time a source reports and passes each event to the Swing event thread.
 * Once a second, a timer hides panels that have been idle too long and reveals hidden ones whose
 * transfer has run past its stall limit. It also hides the frame when nothing is active and shows
 * and packs it otherwise.
 */
package com.torlaria.splash;

import com.torlaria.net.FTP;
import com.torlaria.net.FTPStreamEvent;
import com.torlaria.net.FTPStreamListener;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class FTPStatusPanel extends JPanel
  implements FTPStreamListener,  ActionListener
{
    private Hashtable transferPanels = new Hashtable();

    private boolean active = true;

    private Timer timer;

    private Window window = null;

    public FTPStatusPanel()
    {
      super(new ListLayout());
      {
        JFrame window = new JFrame("FTP Transfer Status");
        // Closing only hides the frame, and the next tick with an active panel shows it again.
        window.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        this.window = window;
        window.getContentPane().add(this, BorderLayout.CENTER);
      }

      timer = new Timer(1000, this);
      timer.setCoalesce(true);
      timer.start();
    }

    static Window getWindow(FTPStatusPanel panel)
    { return panel.window; }

      /**
       * Hides panels that have been idle for a while, shows transfers
       * that run long, and hides the frame when nothing is active.
       */
    public void actionPerformed(ActionEvent e)
    {
      boolean active = false;
      for(Enumeration werper = transferPanels.elements();
             werper.hasMoreElements();)
      {
        FTPTransferPanel p = (FTPTransferPanel)werper.nextElement();
        // isShowing is false whenever the frame is hidden, so panels in a hidden frame are judged
        // only by isStalled.
        if(p.isShowing())
        {
          // An idle panel still counts as active for its first six seconds, keeping the frame up
          // briefly after a transfer ends.
          if(p.isIdleTimedOut()) {
            p.setVisible(false);
          }
          else
          { active = true; }
        }
        else if(p.isStalled())
        {
          p.setVisible(true);
          active = true;
        }
      }

      if(!active)
      {
        window.setVisible(false);
      }
      else if(!window.isShowing())
      {
        // Applies the current look-and-feel to the hidden tree before it is shown, in case it
        // changed while the frame was hidden.
        SwingUtilities.updateComponentTreeUI(window);
        window.pack();
        window.show();
      }

      if(window.isShowing())
      {
        // Repacks on every tick so the frame follows panels being hidden or shown.
        window.pack();
      }
    }

    public void handleEvent(FTPStreamEvent fse)
    {
      FTPTransferPanel tp
              = (FTPTransferPanel)transferPanels.get(fse.getSource());
      // Panels are keyed by event source, so each FTP object gets exactly one panel.
      if(tp == null)
      {
        tp = new FTPTransferPanel(this, (FTP)fse.getSource());
        transferPanels.put(fse.getSource(), tp);
      }
      // The panel's labels are changed only on the event thread, through a task given the event,
      // this panel and the transfer panel.
      SwingUtilities.invokeLater(new EventHandlingTask(fse, this, tp));
    }

}
