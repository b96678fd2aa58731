/*
 * Wraps a content component with OK and Cancel buttons in a modal dialog and records which one
 * closed it. Subclasses override onOk() or onCancel() and call super to set accepted and dispose.
 * showDialog() blocks in show() until dispose and then returns accepted.
 */
package com.torlaria.splash;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class OkCancelDialog extends JDialog
{
	private boolean   accepted = false;
	protected JComponent anchor;
	protected Component  content;

	static Class frameClass;

	static Class loadClass( String s )
	{
		try {
			return Class.forName( s );
		}
		catch( ClassNotFoundException cnfe ) {
			throw new NoClassDefFoundError( cnfe.getMessage() );
		}
	}

	public OkCancelDialog( JComponent anchor,
						   String     title,
						   Component  content )
	{
		this( anchor, title, content, null );
	}

	public OkCancelDialog( JComponent anchor,
						   String     title,
						   Component  content,
						   Rectangle  location )
	{
		// The parent is the nearest JFrame above the anchor, or null if there is none. The JFrame
		// class is loaded once and cached in frameClass.
		super( ( JFrame )SwingUtilities.getAncestorOfClass(
			   ( frameClass!=null ) ? frameClass : ( frameClass = loadClass( "javax.swing.JFrame" ) ),
			   anchor ), title, true );
		this.anchor  = anchor;
		this.content = content;
		JPanel panel = new JPanel( new BorderLayout() );
		panel.setBorder(
			BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
		panel.add( content, BorderLayout.CENTER );
		getContentPane().add( panel, BorderLayout.CENTER );
		JPanel buttonPanel = new JPanel();
		JButton button = new JButton(
			GuiMessages.getMessages().getString( "Button.OK" ) );
		final ActionListener acceptAction =
			new OkAction(this,"OK");
		button.addActionListener( acceptAction );
		// OK is the default button, so Enter in the dialog triggers it.
		getRootPane().setDefaultButton( button );
		buttonPanel.add( button );
		button = new JButton(
			GuiMessages.getMessages().getString( "Button.Cancel" ) );
		final ActionListener cancelAction =
			new CancelAction(this,"Cancel");
		button.addActionListener( cancelAction );
		buttonPanel.add( button );
		// Escape triggers cancel only while focus is inside the button panel, because the binding
		// is registered on that panel.
		buttonPanel.registerKeyboardAction( cancelAction, 
			KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
		panel.add( buttonPanel, BorderLayout.SOUTH );
		pack();
		if ( anchor!=null ) GuiUtils.centerOver( anchor, this ); 
		// An explicit location replaces both the centered position and the packed size.
		if ( location!=null ) this.setBounds( location );
	}

	protected void onCancel()
	{
		OkCancelDialog dlg = OkCancelDialog.this;
		dlg.accepted = false;
		dlg.dispose();
	}

	protected void onOk()
	{
		OkCancelDialog dlg = OkCancelDialog.this;
		dlg.accepted = true;
		dlg.dispose();
	}

	public boolean showDialog()
	{
		// Reset because the same dialog can be shown again after an earlier OK.
		this.accepted = false;
		pack();
		GuiUtils.addTitleBarHeight( this );
		show();
		return( this.accepted );
	}

}
