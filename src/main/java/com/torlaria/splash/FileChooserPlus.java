/*
 * On approve, appends an extension taken from the current filter description to a name that has
 * none. It asks before approving an existing file only when allowOverwrite is true.
 */
package com.torlaria.splash;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

public class FileChooserPlus extends JFileChooser
{
	private boolean allowOverwrite = false;

	public FileChooserPlus()
	{
		super();
	}

	public FileChooserPlus( File currentDirectory )
	{
		super( currentDirectory );
	}

	public FileChooserPlus( File currentDirectory, FileSystemView fsv )
	{
		super( currentDirectory );
		setFileSystemView( fsv );
	}

	public FileChooserPlus( String currentDirectoryPath )
	{
		super( currentDirectoryPath );
	}

	public FileChooserPlus( String currentDirectoryPath, FileSystemView fsv )
	{
		super( currentDirectoryPath );
		setFileSystemView( fsv );
	}

	public FileChooserPlus( FileSystemView fsv )
	{
		super();
		setFileSystemView( fsv );
	}

	public void approveSelection()
	{
		File file = getSelectedFile();
		String desc = getFileFilter().getDescription();
		// A name without extension gets the one from the filter description ("*.ext")
		if ( desc!=null ) {
			String s = file.getName();
			int pdot = s.indexOf( "." );
			if ( ( pdot==-1 ) && 
			     ( ( pdot=desc.indexOf( "*." ) ) != -1 ) &&
				 ( pdot+2 < desc.length() ) ) {
				// For example, the description "Text files (*.txt)" gives "txt)". The loop stops
				// at ')' with i=3, so "notes" becomes "notes.txt". Dots are kept, so "*.tar.gz"
				// gives "tar.gz".
				s = desc.substring( pdot+2 );
				int i = 1;
				// The loop starts at 1, so the first character after "*." is kept whatever it is.
				for ( ; i < s.length(); i++ ) {
					if ( Character.isLetterOrDigit( s.charAt( i ) ) ) continue;
					if ( s.charAt( i )!='.' ) break;
				}
				s = s.substring( 0, i ).trim();
				// A pattern such as "*.*" leaves "*", which is not appended.
				if ( ( s.indexOf( "*" )==-1 ) &&
				     ( s.indexOf( "?" )==-1 ) ) {
					file = new File( file.getParent(),
						file.getName() + "." + s );
					setSelectedFile( file );
				}
			}
		}
		if ( (allowOverwrite) &&
			 (file!=null) &&
			 (file.exists()) ) {
			Object message =
				MultiLineLabel.createLabel( 
					MessageFormat.format( 
						GuiMessages.getMessages().getString( "JFileChooserPlus.replaceMsg" ), 
							new Object[] { file.getPath() } ) );
			int resp = JOptionPane.showConfirmDialog( this, message, getDialogTitle(),
				JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE );
			// Any answer but Yes returns without approving, so the chooser stays open.
			if ( resp!=JOptionPane.YES_OPTION ) return;
		}
		super.approveSelection();
	}

	public boolean getAllowOverwrite()
	{
		return( this.allowOverwrite );
	}

	public void setAllowOverwrite( boolean allowOverwrite )
	{
		this.allowOverwrite = allowOverwrite;
	}

}
