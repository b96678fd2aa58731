/*
 * Swing action that calls the static WindowMenu.cascadeFrames with the menu it was built with, and
 * holds no other state.
 */
package com.torlaria.splash;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CascadeAction extends AbstractAction {

	private final WindowMenu menu;

	CascadeAction(WindowMenu menu) {
		this.menu = menu;
	}

	/**
	 * Cascades the desktop's frames.
	 */
	public void actionPerformed(ActionEvent e) {
		WindowMenu.cascadeFrames(menu);
	}

}
