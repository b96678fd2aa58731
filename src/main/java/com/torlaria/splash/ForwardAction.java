package com.torlaria.splash;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;

final class ForwardAction extends AbstractAction {

	private final HelpPanel panel;

	ForwardAction(HelpPanel panel) {
		this.panel = panel;
	}

	/**
	 * Opens the next page of the history; on the last page it does nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		// The last index is size() - 1. An empty history gives -1, so nothing loads.
		if (panel.historyIndex < panel.history.size() - 1) {
			panel.historyIndex++;
			panel.loadPage((URL) panel.history.elementAt(panel.historyIndex));
		}
	}

}
