/*
 * Swing action that calls the static WindowMenu.restoreAllFrames with the menu it was built with,
 * and holds no other state.
 */
package com.torlaria.splash;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RestoreAllAction extends AbstractAction {

	private final WindowMenu menu;

	RestoreAllAction(WindowMenu menu) {
		this.menu = menu;
	}

	/**
	 * Restores all iconified frames.
	 */
	public void actionPerformed(ActionEvent e) {
		WindowMenu.restoreAllFrames(menu);
	}

}
