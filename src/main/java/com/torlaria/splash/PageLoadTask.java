package com.torlaria.splash;

import java.awt.Container;
import java.awt.Cursor;
import java.io.IOException;
import java.net.URL;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;

/**
 *
 *	Task to load a page into the help panel.  On failure the previous
 *	document is restored; afterwards the cursor is restored on the
 *	event dispatching thread.
 *
 */
//////////////////////////////////////////////
///           PageLoadTask                  ///
//////////////////////////////////////////////
class PageLoadTask implements Runnable
{
/**
 *
 *	@param owner	Reference to the parent HelpPanel.
 *
 *	@param url		URL to load.
 *
 *	@param initial	Initial cursor.
 *
 */
PageLoadTask(HelpPanel owner, URL url, Cursor initial)
{
	this_owner = owner;
	this.url = url;
	this.cursor = initial;
	}
/**
 *
 *	Loads the page while a URL is set; once it has been cleared,
 *	restores the cursor and repaints.
 *
 */
public void run()
{
	// A null URL marks the second pass of this task, which runs on the event dispatching thread
	// after loading has finished.
	if (url == null)
	{
		this_owner.page.setCursor(cursor);
		Container p = this_owner.page.getParent();
		p.repaint();
		return;
		}
	Document oldDoc = this_owner.page.getDocument();
	try {
		this_owner.page.setPage(url);
		}
	catch (IOException ex) {
		// If loading fails, the previous document is put back and a beep tells the user.
		this_owner.page.setDocument(oldDoc);
		this_owner.getToolkit().beep();
		}
	finally {
		// Clearing the URL before rescheduling makes the next run take the restore branch, whether
		// or not the load succeeded.
		url = null;
		SwingUtilities.invokeLater(this);
		}
	}
/**
 *
 *	Parent HelpPanel.
 *
 */
private final HelpPanel this_owner;
/**
 *
 *	URL to load.
 *
 */
URL url;
/**
 *
 *	Original cursor.
 *
 */
Cursor cursor;
}
