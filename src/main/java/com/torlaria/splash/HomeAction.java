package com.torlaria.splash;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.event.HyperlinkEvent;

final class HomeAction extends AbstractAction {

	private final HelpPanel panel;

	HomeAction(HelpPanel panel) {
		this.panel = panel;
	}

	/**
	 * Opens the home page as if its link had been followed, so it enters the history.
	 */
	public void actionPerformed(ActionEvent e) {
		// The event's source is this action and its URL is baseUrl, the page treated as home.
		panel.hyperlinkUpdate(new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, panel.baseUrl));
	}

}
