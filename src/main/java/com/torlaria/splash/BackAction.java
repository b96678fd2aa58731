package com.torlaria.splash;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;

final class BackAction extends AbstractAction {

	private final HelpPanel panel;

	BackAction(HelpPanel panel) {
		this.panel = panel;
	}

	/**
	 * Opens the previous page of the history; on the first page it does nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		// The index is moved first so that it points at the page being loaded; index 0 is the
		// oldest page.
		if (panel.historyIndex > 0) {
			panel.historyIndex--;
			panel.loadPage((URL) panel.history.elementAt(panel.historyIndex));
		}
	}

}
