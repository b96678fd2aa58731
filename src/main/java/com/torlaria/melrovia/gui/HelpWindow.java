/*
 * Shows help pages either in an external browser or in one shared frame holding a HelpPanel.
 * showHelp finds the help index on the class path and passes it to openHelpUrl, which tries
 * BrowserLauncher first and records in browserState whether that worked, falling back to the
 * frame. The frame is created lazily by showWindow and reused on later calls; window events go to
 * a WindowCloseHider rather than the default close.
 */
package com.torlaria.melrovia.gui;

import com.torlaria.splash.HelpPanel;

import java.awt.BorderLayout;
import java.io.File;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JFrame;

public class HelpWindow extends JFrame {

	private static HelpWindow instance = null;
	/**
	 * -1 means untried, 1 means the browser opened at least once, 0 means it failed before any
	 * success; a failure after a success leaves it at 1, so the browser is tried again next time.
	 */
	private static int browserState = -1;

	private HelpPanel helpPane;

	public HelpWindow(URL help) {
		super(Messages.getGuiBundle().getString("HelpWindow.title"));
		try {
			// The default close is disabled; the WindowCloseHider added below receives the window
			// events instead.
			this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			helpPane = new HelpPanel(help);
			getContentPane().add(helpPane, BorderLayout.CENTER);
			this.addWindowListener(new WindowCloseHider(this));
		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);
		}
	}

	public static void showHelp() {
		try {
			URL help = findHelpUrl();
			openHelpUrl(help.toString());
		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);
		}
	}

	private static void showWindow() {
		try {
			HelpWindow window = instance;

			// Only the first call builds, packs and sizes the frame to 400 by 400; later calls
			// make the same instance visible again.
			if (window == null) {
				instance = new HelpWindow(findHelpUrl());
				instance.pack();
				instance.setSize(400, 400);
				instance.show();
			} else {
				window.setVisible(true);
			}

		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);
		}
	}

	private static URL findHelpUrl() {

		String relative = new StringBuffer().append(
				Messages.getGuiBundle().getString("HelpWindow.loc")).append(
				"/index.html").toString();
		File retval = null;

		// Try each class path element for the help index.
		StringTokenizer elements = new StringTokenizer(System
				.getProperty("java.class.path"), System
				.getProperty("path.separator"));
		boolean needMore = true;
		while (needMore) {
			File candidate = null;
			if (!elements.hasMoreElements()) {
				needMore = false;
				break;
			}
			String element = elements.nextToken();
			// Each class path entry is taken as a parent directory for the
			// HelpWindow.loc/index.html path; the first one holding the file wins and later
			// entries are not checked.
			retval = new File(element, relative);
			candidate = retval;
			if ((candidate == null) || (!candidate.exists())) {
				candidate = null;
				retval = null;
				continue;
			}

			URL retURL = null;
			try {
				// If building the file URL from the canonical path throws, this call returns null.
				retURL = new URL("file", "", retval.getCanonicalPath());
			} catch (Exception e) {
				retURL = null;
			}
			return retURL;
		}

		// Reached when no class path entry holds the index.
		return null;
	}

	public void showPage(String url) {
		try {
			helpPane.navigateTo(url);
		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);
		}
	}

	public static void openHelpUrl(String url) {
		try {

			// The browser is skipped only after it has failed with no earlier success.
			if (browserState != 0) {
				try {
					com.torlaria.net.BrowserLauncher.openUrl(url);
					browserState = 1;
					return;
				} catch (Throwable e) {
				}
			}
			if (browserState == -1) {
				browserState = 0;
			}
			showWindow();
			// instance was set by showWindow unless building it threw; the page is then shown in
			// the frame.
			instance.showPage(url);
		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);
		}
	}

}
