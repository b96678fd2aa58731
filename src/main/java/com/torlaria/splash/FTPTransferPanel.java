package com.torlaria.splash;

import com.torlaria.net.FTP;
import com.torlaria.net.FTPStreamEvent;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

class FTPTransferPanel extends JPanel
{
    private final FTPStatusPanel owner;

    FTP ftp;
    long totalBytes;
    JLabel statusLabel;
    JLabel sizeLabel;
    JLabel transferredLabel;
    JLabel rateLabel;
    JProgressBar progressBar;
    boolean idle;
    long lastEventTime;
    long idleSince;

    long lastBytes;
    long lastTime;

    private Dimension cachedSize;

    public FTPTransferPanel(FTPStatusPanel owner, FTP ftp)
    {
      super(new ListLayout());
      this.owner = owner;
        // -1 means size unknown.
        this.totalBytes = -1;
      this.idle = true;
      this.lastEventTime = 0;
      this.idleSince = 0;
      // -1 marks that no progress sample has been taken yet.
      this.lastBytes = -1;
      this.lastTime = 0;
      this.cachedSize = null;

      setBorder(BorderFactory.createTitledBorder(ftp.getServer().toString()));
      add(statusLabel = new ValidatingLabel(" "));

      JPanel pn1 = null;
      pn1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      pn1.add(new JLabel("0"));
      pn1.add(progressBar = new JProgressBar(0, 100));
      pn1.add(sizeLabel = new ValidatingLabel("0"));
      add(pn1);

      pn1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
      pn1.add(transferredLabel = new ValidatingLabel(" "));
      pn1.add(new ValidatingLabel(" @ "));
      pn1.add(rateLabel = new ValidatingLabel(" "));
      add(pn1);
    }

      /**
       * Puts the panel back into the idle state.
       */
    public void reset(FTPStreamEvent fse)
    {
      statusLabel.setText("no transfer");
      totalBytes = -1;
      sizeLabel.setText("0");
      progressBar.setValue(0);
      progressBar.setEnabled(false);
      transferredLabel.setText("0");
      idle = true;
      idleSince = System.currentTimeMillis();
    }

      /**
       * Never shrinks below a size once returned, so the panel does not
       * jump around while its labels change.
       */
    public Dimension getPreferredSize()
    {
      // The first size is cached and later sizes only grow it; the returned object is reused and
      // mutated.
      if(cachedSize == null)
      {
        cachedSize = super.getPreferredSize();
        return cachedSize;
      }
        Dimension size = super.getPreferredSize();
      cachedSize.width = Math.max(cachedSize.width, size.width);
      // Height gets 15 pixels of slack over the current preferred height whenever recomputed.
      cachedSize.height = Math.max(cachedSize.height, size.height + 15);

      return cachedSize;
    }

      /**
       * Being idle means no transfer is in progress.
       * @return Whether idle or not.
       */
    public boolean isIdle()
    { return idle; }

      /**
       * Whether the panel has been idle for more than six seconds.
       */
    public boolean isIdleTimedOut()
    { return idle && System.currentTimeMillis() - idleSince > 1000 * 6; }

      /**
       * Whether the current transfer began more than two seconds ago.
       */
    public boolean isStalled()
    {
      // Measured from the begin call, not the last progress event.
      return !idle && System.currentTimeMillis() - lastEventTime > 1000 * 2;
    }

      /**
       * An FTP transfer is starting.
       * @param fse <code>FTPStreamEvent</code> of the starting transfer.
       * If the size is unknown it is -1; bytes transferred are still
       * shown, but the progress bar is disabled.
       */
    public void begin(FTPStreamEvent fse)
    {
      String name = fse.getFileName();
      if(name == null)
        { name = "Listing"; }
      statusLabel.setText(name + " ");
      // Unknown size disables the bar and blanks the size label.
      if(fse.getTotalBytes() == -1)
      {
        totalBytes = -1;
        sizeLabel.setText(" ");
        progressBar.setEnabled(false);
      }
      else
      {
        totalBytes = fse.getTotalBytes();
        sizeLabel.setText(String.valueOf(totalBytes));
        progressBar.setEnabled(true);
      }
      lastEventTime = System.currentTimeMillis();

      transferredLabel.setText("0");
      idle = false;
    }

      /**
       * Here a block of info has been transferred!  The rate is updated
       * at most once a second.
       */
    public void onProgress(FTPStreamEvent fse)
    {
      transferredLabel.setText(String.valueOf(fse.getBytesTransferred()));
      // Skipped for unknown or zero size, avoiding division by zero.
      if(totalBytes > 0)
      {
        // Multiplied before dividing to keep integer precision, e.g. 512 of 2048 bytes gives 25.
        progressBar.setValue((int)(100 * fse.getBytesTransferred() / totalBytes));
      }
      long time = System.currentTimeMillis();
      // The first event only records a sample; rates need two samples over a second apart.
      if(lastBytes != -1)
      {
        if(time - lastTime > 1000)
        {
          // Example: 300000 bytes over 1500 ms gives 200000 bytes per second.
          long bytesPerSecond = 1000 * (fse.getBytesTransferred() - lastBytes) / (time - lastTime);
          String rate = GuiUtils.formatByteCount(bytesPerSecond);
          // Appends "B/s" unless the formatted count already ends in B.
          if(!rate.endsWith("B"))
            { rate += "B/s"; }
          else
            { rate += "/s"; }
          rateLabel.setText(rate);
          lastBytes = fse.getBytesTransferred();
          lastTime = time;
        }
      }
      else
      {
        lastBytes = fse.getBytesTransferred();
        lastTime = time;
      }
    }

}
