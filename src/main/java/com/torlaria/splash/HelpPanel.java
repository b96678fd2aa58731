/*
 * Browses help pages in an HtmlPane under a toolbar with home, back and forward actions. Activated
 * links are recorded in history at historyIndex and shown through loadPage. loadPage caches each
 * page's Document by URL, so a revisited page is swapped in without reloading. An uncached page is
 * handed to a PageLoadTask queued on the event thread under a wait cursor. navigateTo and openUrl
 * show a page without adding it to the history.
 */
package com.torlaria.splash;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;

public class HelpPanel extends JPanel implements HyperlinkListener {

	HtmlPane page;

	Vector history=new Vector();

	/**
	 * A value of -1 means empty; the constructor raises it to 0 for the first page.
	 */
	int historyIndex=-1;

	URL baseUrl;

	Hashtable documentCache =new Hashtable();

	Action homeAction, backAction, forwardAction;

	public HelpPanel (URL home) {
		this(home,null);
	}

	/**
	 * A null firstUrl starts at home. If the pane cannot be created, the error is only logged,
	 * page stays null and the panel shows just the toolbar.
	 */
	public HelpPanel(URL home,URL firstUrl) {
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),BorderFactory.createEmptyBorder(4,4,4,4)));
		setLayout(new BorderLayout());
		homeAction = new HomeAction(this);
		homeAction.putValue(Action.SMALL_ICON,new ImageIcon(getClass().getResource("home.gif")));
		homeAction.putValue(Action.NAME,GuiMessages.getMessages().getString("HelpPanel.command.home"));
		backAction = new BackAction(this);
		backAction.putValue(Action.SMALL_ICON,new ImageIcon(getClass().getResource("back.gif")));
		backAction.putValue(Action.NAME,GuiMessages.getMessages().getString("HelpPanel.command.back"));
		forwardAction = new ForwardAction(this);
		forwardAction.putValue(Action.SMALL_ICON,new ImageIcon(getClass().getResource("forward.gif")));
		forwardAction.putValue(Action.NAME,GuiMessages.getMessages().getString("HelpPanel.command.forward"));
		JToolBar tb =new JToolBar();
		tb.setFloatable(false);
		tb.add(homeAction);
		tb.add(backAction);
		tb.add(forwardAction);
		add(tb,BorderLayout.NORTH);
		try {
			baseUrl=home;
			if (firstUrl==null) { firstUrl=home; }
			historyIndex++;
			history.addElement(firstUrl);
			page = new HtmlPane (firstUrl);
			page.setEditable(false);
			page.addHyperlinkListener(this);
			JScrollPane scroller= new JScrollPane();
			scroller.setBorder(BorderFactory.createLoweredBevelBorder());
			JViewport vp=scroller.getViewport();
			vp.add(page);
			vp.setBackingStoreEnabled(true);
			add(scroller,BorderLayout.CENTER);
		} catch (MalformedURLException e) {
			System.err.println("Malformed URL: " + e);
		} catch (IOException e) {
			System.err.println("IOException: " + e);
		}
	}

	public void hyperlinkUpdate(HyperlinkEvent event) {
		if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
			return;
		}
		URL u = event.getURL();
		// Example: history [A, B, C] at index 0 after going back. Clicking D moves to index 1 and
		// replaces B, giving [A, D, C].
		historyIndex++;
		if (historyIndex<history.size()) {
			history.setElementAt(u,historyIndex);
		} else {
			history.addElement(u);
		}
		loadPage(u);
	}

	protected void loadPage(URL u) {
		if (u ==null) {
			return;
		}
		// The page being left is cached under its URL first, so going back to it reuses its
		// Document.
		if (documentCache.get(page.getPage())==null) {
			documentCache.put(page.getPage(),page.getDocument());
		}
		Document doc;
		if ((doc = (Document) documentCache.get(u))!=null) {
			page.setDocument(doc);
			page.scrollToReference (u.getRef());
		} else {
			Cursor c = page.getCursor();
			Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
			page.setCursor(waitCursor);
			SwingUtilities.invokeLater(new PageLoadTask(this,u,c));
		}
	}

	public void navigateTo(String url) {
		try {
			// Relative paths resolve against the home URL. Errors, including a malformed URL, are
			// only printed.
			URL u=new URL(baseUrl,url);
			loadPage(u);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openUrl(URL u) {
		loadPage(u);
	}

}
