package com.torlaria.melrovia.gui;

import com.apple.mrj.MRJFileUtils;
import com.melrovia.IsoImageWriter;
import com.melrovia.MacTypeCodes;
import com.melrovia.ProductInfo;
import com.melrovia.VerboseWriteListener;
import com.torlaria.fs.Filesystem;
import com.torlaria.fs.LocalFilesystem;
import com.torlaria.splash.MultiLineLabel;
import com.torlaria.stream.NullOutputStream;
import com.torlaria.license.License;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Writes an ISO image on a background thread while a dialog shows progress and offers a cancel
 * button that also serves as the close button.
 */
public class ImageWriter implements Runnable, ActionListener
{
  
  protected Component owner;
  protected IsoImageWriter writer;
  protected OutputStream output;
  protected JDialog dialog;
  protected JButton cancelButton;
  protected String path;
  protected ImagePanel progressPanel;
  protected Thread thread;
  protected boolean closeOnFinish;


  /**
  *<b>Function</b>: Makes an ImageWriter object for an output file
  *<p>
  *   <code><pre>
  *
  *
  *   <b>Definition:</b>
  *     public ImageWriter(Component owner, IsoImageWriter writer, 
  *        File file, boolean closeOnFinish)
  *
  *
  *   <b>Parameters:</b>
  *       owner   The component where the progress dialog will be displayed
  *
  *      writer   The volume or image writer object
  *
  *        file   The file the image is written to
  *
  * closeOnFinish If true, the progress dialog will close when the writer
  *                   finishes
  *</pre></code>
  */
  public ImageWriter(Component owner, IsoImageWriter writer, File file,
                     boolean closeOnFinish)
       throws IOException
  {
    // The output is opened before the other constructor runs, so a file that cannot be opened
    // throws here and no dialog or listeners are created.
    this(owner, writer, createOutput(owner, file), file.getPath(),
         closeOnFinish);
  } // ImageWriter.init


  /**
  *<b>Function</b>: Makes an ImageWriter object from its constituent parts
  *<p>
  *   <code><pre>
  *
  *
  *   <b>Definition:</b>
  *     public ImageWriter(Component owner, IsoImageWriter writer, 
  *        OutputStream output, String path, boolean closeOnFinish)
  *
  *
  *   <b>Parameters:</b>
  *       owner   The component where the progress dialog will be displayed
  *
  *      writer   The volume or image writer object
  *
  *      output   The output for the writer
  *
  *        path   The output path, shown in the dialog title and in
  *                   error messages
  *
  * closeOnFinish If true, the progress dialog will close when the writer
  *                   finishes, otherwise the display will stay open until
  *                   the operator closes it.
  *</pre></code>
  *
  *<b>Description:</b> 
  *<p>
  *  This class is used to write an ISO image from GUI requests. It displays
  * a dialog which shows the progress of the transfer, and allows
  * the operator to cancel the transfer before it is complete. The progress
  * is shown in an ImagePanel.
  *<p>
  *  When the image writer completes, the target output stream is closed.
  * If closeOnFinish is true the dialog is closed, otherwise the "writer"
  * object instance is reset.
  *<p>
  *  If an error occurs during transfer, an error message is displayed.
  *</pre></code>
  *
  *<b>Side Effects:</b> Causes the creation of a progress dialog, which is
  * modal when no owner is given.
  */
  public ImageWriter(Component owner, IsoImageWriter writer, 
                     OutputStream output, String path,
                     boolean closeOnFinish)
  {
    this.owner = owner;
    this.writer = writer;
    this.output = output;
    this.path = path;
    this.closeOnFinish = closeOnFinish;
    if(debug)
    {
      //
      // Add a listener object to enable more verbose messages
      writer.addListener(new VerboseWriteListener(true));
    }

    // Listeners are attached before the writer runs on the thread started in start(), so they see
    // every event from the beginning of the write.
    writer.addListener(new CdLimitMonitor(this, false));
      
    //
    // Write the registration header into the image
    writeHeader(writer);

    if(IsoFeatureFlags.isSupported(6))
    {
      writer.addListener(new LargeTransferMonitor(this));
    }
    else
    {
      // The expiry is compared as a millisecond count: 157680000000 ms is 5 x 365 days (5 x
      // 31536000000 ms).
      long millis = LicenseManager.getInstance().getLicense().getExpiry();
      if(millis > 157680000000L)
      {
        //
        // Licence period longer than five years.
        writer.addListener(new LargeTransferMonitor(this, millis));
      }
    }

    // With no owner, getAncestorOfClass yields no frame and the dialog is modal, so show() blocks
    // the caller until the dialog closes.
    dialog = new JDialog((JFrame)
       SwingUtilities.getAncestorOfClass(JFrame.class, owner), 
       MessageFormat.format(Messages.getGuiBundle().
       getString("CDEveryWhere.Create.DialogTitle"), path), owner == null);
    dialog.addWindowListener(new WindowStopListener(this));
    dialog.getContentPane().setLayout(new BorderLayout());
    progressPanel = new ImagePanel(writer);
    dialog.getContentPane().add(progressPanel, BorderLayout.CENTER);
    cancelButton = new JButton(Messages.getGuiBundle().
                               getString("Btn.Cancel"));
    cancelButton.addActionListener(this);
    JPanel buttonPane = new JPanel();
    buttonPane.add(cancelButton);
    dialog.getContentPane().add(buttonPane, BorderLayout.SOUTH);
  } // ImageWriter.init
  
  /**
   * The thread starts before show(), because show() on a modal dialog does not return until the
   * dialog is closed.
   */
  public void start()
  {
    dialog.pack();
    thread = new Thread(this, "ImageWriter:" + path);
    thread.start();
    dialog.show();
  } // ImageWriter.start
  

  /**
   * Opens the output for an image file, wrapping it in a compressing stream when the name ends in
   * ".gz" or ".zip" (case ignored). On an open failure the error is shown to the operator and then
   * rethrown.
   */
  static protected OutputStream createOutput(Component owner, File file)
       throws IOException
  {
    try
    {
      OutputStream os;
      // A name starting with "$$$" makes the write go to a stream that discards the data, so no
      // file is created and no Mac type is set.
      if(file.getName().startsWith("$$$"))
      {
        //
        // Don't really write out this file, it's a fake.
        os = new NullOutputStream();
      }
      else
      {
        //
        // Open the file for output and set its Mac file type.
        Filesystem fs = LocalFilesystem.getInstance();
        os = fs.createOutput(fs.parsePath(file.getCanonicalPath()));
        MRJFileUtils.setFileType(file, MacTypeCodes.isoType);
      }

      //
      // Get the lower case file name
      String name = file.getName().toLowerCase();
  
      //
      // If the file has a zip or gzip suffix, wrap the output in an
      // appropriate compressing stream.
      if(name.endsWith(".gz"))
      {
        os = new GZIPOutputStream(os);
      }
      else if(name.endsWith(".zip"))
      {
        //
        // Create the ZIP output stream
        ZipOutputStream zip = new ZipOutputStream(os);
  
        //
        // Set up the single entry, named after the file without ".zip"
        zip.setMethod(zip.DEFLATED);
        // The entry is named from the lower-cased name, so "Disk.ZIP" holds one entry called
        // "disk".
        zip.putNextEntry(new ZipEntry(name.substring(0, name.length() - 4)));
        os = zip;
      } // else if(The file has zip suffix)
      
      return os;
    }
    catch(RemoteException e)
    {
      // A RemoteException is turned into an IOException without showing a message dialog; only a
      // plain IOException reaches the dialog below.
      throw new IOException("Fileystem error");
    } // try
    catch(IOException e)
    {
      JOptionPane.showMessageDialog(owner, 
        MultiLineLabel.createLabel(MessageFormat.
          format(Messages.getErrorBundle().
            getString("CDEveryWhere.create.openMsg"), 
          new Object[]{file.getPath(), e.toString()} )),
          Messages.getErrorBundle().
            getString("CDEveryWhere.create.title"),
          JOptionPane.ERROR_MESSAGE);
      throw e;
    } // catch(Failed to open image file.)
  } // ImageWriter.createOutput


  /**
  *<b>Function</b>: Writes relevant header entries to the image file writer
  *<p>
  *   <code><pre>
  *
  *  <b>Definition:</b>
  *    static protected void writeHeader(IsoImageWriter writer)
  *
  *
  *   <b>Parameters:</b>
  *
  *   writer   An IsoImageWriter object instance to which the header
  *               data should be written
  *</pre></code>
  *
  *<b>Description:</b>
  *<p>
  *   This function passes the registration information for the software,
  *  the platform's character encoding and a product description to the
  *  writer.
  *</pre></code>
  *
  *<b>Side Effects: </b>None
  */
  static protected void writeHeader(IsoImageWriter writer)
  {
    // Without a licence the header holds only this marker and the product description, and no
    // encoding line.
    String reg = "UNREGISTERED";
    License license = LicenseManager.getInstance().getLicense();
    if(license != null)
    {
      //
      // If valid license found, format the registration data from the
      // license.
      reg = license.getName() + ", " + license.getOrganization() + " (" +
            license.getStatus() + ")";
      
      //
      // If a character encoding is available, add it to the file
      String encoding = System.getProperty("file.encoding");
      if(encoding != null) reg = reg + "\n" + encoding;
    } // if(A valid license was found)

    //
    // Now add a line describing this program.
    reg = reg + "\n" + ProductInfo.instance.getDescription();

    //
    // Write the text to the file image writer.
    writer.setData(reg.getBytes());
  } // ImageWriter.writeHeader

  /**
   * Only logs finalization when debug is set, which helps check that clear() drops the references.
   */
  protected void finalize() throws Throwable
  {
    if(debug)
    {
      System.out.println(toString() + " finalized");
    } // if(Debugging is enabled)
    super.finalize();
  } // ImageWriter.finalize

  /**
   * Drops references so the dialog, writer and stream can be collected once this object is done.
   * Any later use of these fields fails with a NullPointerException.
   */
  protected void clear()
  {
    owner = null;
    writer = null;
    output = null;
    dialog = null;
    progressPanel = null;
    thread = null;
  } //ImageWriter.clear

  /**
   * Cancel, or close after the write has finished. This stops the thread, closes the output,
   * disposes the dialog, resets the writer and clears the fields, in that order.
   */
  public void actionPerformed(ActionEvent e)
  {
    //
    // If we tried to cancel midway through, stop whatever the thread
    // was doing.
    try
    {
      // Thread.stop is deprecated and can leave the writer part-way through; errors from it are
      // ignored so that cleanup still runs.
      thread.stop();
    }
    catch(Throwable t) {}

    //
    // Close the output in case it is still open.
    try { output.close(); } catch(Throwable t){}

    cancelButton.removeActionListener(this);
    dialog.dispose();
    
    //
    // Update the file pane to show contents changes.
    if(owner != null)
    {
      try
      {
        if(owner instanceof MainRootPane)
        {
          MainRootPane root = (MainRootPane) owner;
          root.refreshEntries();
          root.setBusy(false);
        } // if(The owner is a main root pane)
      }
      catch(Throwable t){}
    } // if(An owner has been provided)

    //
    // Reset the writer.
    if(debug)
    {
      System.out.println("Resetting image");
    }
    // writer.restart() must run before clear() sets writer to null.
    writer.restart();

    if(debug)
    {
      System.out.println("Clearing object references");
    }
    clear();
  } // ImageWriter.actionPerformed

  /**
   * Runs on the worker thread. The output is always closed in the finally block, whether the write
   * succeeds or fails.
   */
  public void run()
  {  
    try
    {
      try
      {
        writer.writeImage(output);
      }
      catch(Exception e)
      {
        e.printStackTrace();
        String errMsg = e.toString();
        // Error dialogs are shown on the event thread through invokeLater, not from this worker
        // thread.
        SwingUtilities.invokeLater(new ErrorDisplayTask(e, errMsg, this));
      } // catch(A failure occurred)
      catch(Throwable t)
      {
        // Errors that are not Exceptions, such as the ThreadDeath raised by stop(), are reported
        // directly.
        new ErrorReporter().reportError(progressPanel, t);
      } // catch(Something bad happened...)
    }
    finally
    {
      try
      {
        output.close();
      }
      catch(Throwable t)
      {
        //
        // Ignore errors which occur when trying to close the image.
      } // catch(Ooops - who cares?)

      // The fields may already be null if cancel ran clear() while this thread was finishing,
      // which is why they are null-checked.
      if(!(cancelButton == null)) cancelButton.setText(
        Messages.getGuiBundle().getString("Btn.Close"));

      if(closeOnFinish)
      {
        if(dialog != null)
        {
          // A synthetic close event sends the close through the window listener, just like the
          // operator closing the window.
          dialog.dispatchEvent(new WindowEvent(dialog, // source
             WindowEvent.WINDOW_CLOSING));
        }
      } // if(User wants to close window when writing is finished)
      else if(!(writer == null)) writer.restart();
    } // finally(Close the output, even if there was an error.)
  } // ImageWriter.run

  public static boolean debug = false;
} // ImageWriter
