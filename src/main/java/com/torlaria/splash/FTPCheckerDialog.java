/*
 * Runs an FTP connect behind a modal dialog that shows a message and a Cancel button.
 * checkConnection() queues a ThreadStarterTask and then blocks in show(). run() connects, reports
 * any FTPException through an error dialog on the event thread, and disposes the dialog, which
 * lets show() return the connected flag. cancel() clears the flag, stops the worker thread once it
 * has been set, and disposes the dialog.
 */
package com.torlaria.splash;

import com.torlaria.net.FTP;
import com.torlaria.net.FTPException;
import com.torlaria.net.FTPHook;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class FTPCheckerDialog extends JDialog
	implements Runnable
{
	FTP ftp;
	boolean connected;
	private final FTPConnectDialog owner;
	Thread thread;

	public FTPCheckerDialog( FTPConnectDialog owner,
							 JFrame            parent,
							 FTP               ftp )
	{
		super( parent, FTPConnectDialog.getDefaultTitle(), true );
		this.owner = owner;
		this.connected = false;
		this.ftp       = ftp;
		String msgLabel = GuiMessages.getMessages().getString( "FTPDialog.Checker.connect" );
		String msgCancelButton = GuiMessages.getMessages().getString( "Button.Cancel" );
		getContentPane().setLayout( new BorderLayout() );
		addWindowListener( new WindowCloseAdapter( this ) );
		JPanel panel = new JPanel( new BorderLayout() );
		panel.setBorder(
			BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		Component label = MultiLineLabel.createLabel( MessageFormat.format( msgLabel, ftp.getHost() ) );
		panel.add( label, BorderLayout.CENTER );
		Button button = new Button( msgCancelButton );
		button.addActionListener( new DialogActionListener( this ) );
		Container inner = new JPanel();
		inner.add( button );
		panel.add( inner, BorderLayout.SOUTH );
		getContentPane().add( panel, BorderLayout.CENTER );
	}

	static FTPConnectDialog getOwner( FTPCheckerDialog dialog )
	{
		return( dialog.owner );
	}

	/**
	 * Shows the dialog modally while the connection is attempted and
	 * returns whether it succeeded.
	 */
	public boolean checkConnection()
	{
		final Runnable doStart =
			new ThreadStarterTask(this);
		// The task is queued before show() because a modal show() does not return until the dialog
		// is disposed; it runs from the event queue while the dialog is up.
		SwingUtilities.invokeLater( doStart );
		pack();
		GuiUtils.centerOver( owner.anchor, this );
		this.show();
		return( this.connected );
	}

	public void run()
	{
		// The hook is tied to the connect dialog only for the duration of connect() and is removed
		// afterwards.
		this.ftp.setHook( new FtpSystemTypePrompt(this.owner) );
		try {
			this.ftp.connect();
			this.connected = true;
		}
		catch( FTPException fe ) {
			this.connected = false;
			try {
				final Runnable showError =
					new ErrorDialogTask(new Object[]{this.ftp.getHost(),fe.getMessage()},this); 
				// invokeAndWait holds this thread until the error dialog has been handled on the
				// event thread, so the checker is disposed only after that. Failures here are
				// ignored, and connected stays false.
				SwingUtilities.invokeAndWait( showError );
			} catch (Exception e) {
				// Ignore
			}
		}
		this.ftp.setHook( ( FTPHook )null );
		// Disposing ends the modal show() in checkConnection, which then returns connected.
		dispose();
	}

	protected void cancel()
	{
		this.connected = false;
		// thread is set by the starter task; it is null if cancel comes before the worker starts.
		if( thread != null ) {
			thread.stop();
		}
		dispose();
	}

}
