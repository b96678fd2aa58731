/*
 * Action whose name the caller gives and which passes its fixed URL string to
 * BrowserLauncher.openUrl each time it fires.
 */
package com.torlaria.splash;

import com.torlaria.net.BrowserLauncher;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

/**
 * Opens a web page in the user's browser.
 */
public class UrlAction extends AbstractAction {

	private final String url;

	public UrlAction(String name, String url) {
		super(name);
		this.url = url;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			BrowserLauncher.openUrl(url);
		} catch (IOException ex) {
			// The IOException is printed to standard error and not passed on, so the action ends
			// quietly.
			ex.printStackTrace();
		}
	}

}
