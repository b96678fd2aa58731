/*
 * Turns the FTPConnectPanel entries into an FTP object and accepts only after a modal connection
 * check succeeds. On OK it builds an ftp URL, creates the FTP anonymously or with user and
 * password, and runs FTPCheckerDialog. A bad URL or a failed connection leaves the dialog open.
 */
package com.torlaria.splash;

import com.torlaria.net.FTP;

import java.awt.Component;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class FTPConnectDialog extends OkCancelDialog
{
	private static final String title
		= GuiMessages.getMessages().getString( "FTPDialog.title" );

	private FTP ftp;
	/**
	 * Both arrays hold four entries. Their getters return the arrays themselves, so callers can
	 * change the entries.
	 */
	private static final String[] osNames = new String[] {
		"Unix", "Windows_NT", "OS/400", "MACOS" };
	private static final String[] serverSoftwareNames = new String[] {
		"Unix", "Microsoft Internet Information Server", "IBM AS/400", "Net Presenz" };

	static Class frameClass2;

	public FTPConnectDialog( JComponent anchor )
	{
		this( anchor, null );
	}

	static String[] getServerSoftwareNames()
	{
		return( serverSoftwareNames );
	}

	static Class loadClass( String s )
	{
		try {
			Class cls = Class.forName( s );
			return( cls );
		}
		catch( ClassNotFoundException cnfe ) {
			throw new NoClassDefFoundError( cnfe.getMessage() );
		}
	}

	public FTPConnectDialog( JComponent anchor, Rectangle bounds )
	{
		super( anchor, title, new FTPConnectPanel(), bounds );
	}

	static String getDefaultTitle()
	{
		return( title );
	}

	static String[] getOsNames()
	{
		return( osNames );
	}

	public FTP getFtp()
	{
		return( this.ftp );
	}

	protected void onOk()
	{
		final FTPConnectPanel panel = ( FTPConnectPanel )content;
		String host = panel.getHost();
		int    port = panel.getPort();
		if ( port==-1 ) port = 21;
		URL url = null;
		try {
			url = new URL("ftp", host, port, "/");
		}
		catch ( MalformedURLException  mue ) { 
			Component msg = MultiLineLabel.createLabel(
				GuiMessages.getMessages().getString( "FTPDialog.BadURL" ) );
			JOptionPane.showMessageDialog( this, msg, title, JOptionPane.ERROR_MESSAGE );
			return;
		}
		if ( panel.isAnonymous() )
			this.ftp = new FTP( url );
		else
			this.ftp = new FTP( url, panel.getUser(), panel.getPassword() );
		// The JFrame class is loaded once and cached in frameClass2, and the checker dialog is
		// parented to the nearest such frame.
		final FTPCheckerDialog dlg = new FTPCheckerDialog( this,
			( JFrame )SwingUtilities.getAncestorOfClass( (frameClass2!=null) ? frameClass2 : (frameClass2=loadClass("javax.swing.JFrame")), this ), this.ftp );
		// super.onOk() marks the dialog accepted and closes it only when the connection check
		// succeeded.
		if ( dlg.checkConnection() ) super.onOk();
	}

}
