/*
 * Shows a write failure to the operator. It first marks the progress stages failed, then picks an
 * error-bundle message by exception type and shows it in an error dialog. FTP failures add the
 * connection's host, and other I/O errors get the output path and error text. Any other exception
 * goes to ErrorReporter and no dialog is shown.
 */
package com.torlaria.melrovia.gui;

import com.torlaria.splash.MultiLineLabel;
import com.torlaria.net.FTPException;

import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

final class ErrorDisplayTask implements Runnable
{
  private final Exception error;
  private final String message;
  private final ImageWriter owner;

  public void run()
  {
    owner.progressPanel.markStagesFailed();

    String format;
    Object[] args;
    
    if(error instanceof FTPException)
    {
      format = Messages.getErrorBundle().
          getString("CDEveryWhere.create.writeMsg.FTP");
      args = new Object[] { owner.path, 
          ((FTPException) error).getConnection().getHost().toString(),
          message };
    } // if(An FTP transfer failed)
    else if(error instanceof IOException)
    {
      format = Messages.getErrorBundle().
          getString("CDEveryWhere.create.writeMsg");
      // Here the pattern gets {0} as the path and {1} as the message text; in the FTP case {1} is
      // the host and {2} is the message.
      args = new Object[] { owner.path, message };
    } // else if(Some sort of I/O error occurred)
    else
    {
      //
      // Send unexpected errors to the debugging system.
      new ErrorReporter().reportError(owner.progressPanel, error);
      // Returning here skips the dialog, so an unknown error is reported only once.
      return;
    } // else(Unknown type of failure occurred)
    JOptionPane.showMessageDialog(owner.progressPanel, 
         MultiLineLabel.createLabel(MessageFormat.
             format(format, args)),
         Messages.getErrorBundle().
             getString("CDEveryWhere.create.title"),
         JOptionPane.ERROR_MESSAGE);
  } // ErrorDisplayTask.run
  
  ErrorDisplayTask(Exception aError, String aMessage,
                   ImageWriter aOwner)
  {
    error = aError;
    message = aMessage;
    owner = aOwner;
  } // ErrorDisplayTask init  

} // ErrorDisplayTask
