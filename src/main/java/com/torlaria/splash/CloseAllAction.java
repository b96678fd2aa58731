/*
 * Swing action that calls the static WindowMenu.closeAllFrames with the menu it was built with,
 * and holds no other state.
 */
package com.torlaria.splash;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseAllAction extends AbstractAction {

	private final WindowMenu menu;

	CloseAllAction(WindowMenu menu) {
		this.menu = menu;
	}

	/**
	 * Closes all frames.
	 */
	public void actionPerformed(ActionEvent e) {
		WindowMenu.closeAllFrames(menu);
	}

}
