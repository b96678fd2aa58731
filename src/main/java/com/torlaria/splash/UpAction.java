package com.torlaria.splash;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * An action with text and icon that hands the click to its TreeListView.
 */
final class UpAction extends AbstractAction {

	private final TreeListView controller;

	UpAction(TreeListView controller, String text, Icon icon) {
		super(text, icon);
		this.controller = controller;
	}

	/**
	 * Moves the view to the parent of the selected folder.
	 */
	public void actionPerformed(ActionEvent e) {
		controller.goUp();
	}

}
