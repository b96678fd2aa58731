/*
 * Action that closes the active frame through the static WindowMenu.closeActiveFrame, passing
 * along the menu it was built with.
 */
package com.torlaria.splash;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseAction extends AbstractAction {

	private final WindowMenu menu;

	CloseAction(WindowMenu menu) {
		this.menu = menu;
	}

	/**
	 * Closes the selected frame.
	 */
	public void actionPerformed(ActionEvent e) {
		WindowMenu.closeActiveFrame(menu);
	}

}
