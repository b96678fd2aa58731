/*
 * Swing action that switches its TreeListView to DETAIL_VIEW through setViewMode; the text and
 * icon go to AbstractAction as the action's name and small icon.
 */
package com.torlaria.splash;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

final class DetailViewAction extends AbstractAction {

	private final TreeListView controller;

	DetailViewAction(TreeListView controller, String text, Icon icon) {
		super(text, icon);
		this.controller = controller;
	}

	/**
	 * Shows the folder contents as a detail table.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.setViewMode(TreeListView.DETAIL_VIEW);
	}

}
