/*
 * Swing action that calls the static WindowMenu.iconifyAllFrames with the menu it was built with,
 * and holds no other state.
 */
package com.torlaria.splash;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class IconifyAllAction extends AbstractAction {

	private final WindowMenu menu;

	IconifyAllAction(WindowMenu menu) {
		this.menu = menu;
	}

	/**
	 * Iconifies all frames.
	 */
	public void actionPerformed(ActionEvent e) {
		WindowMenu.iconifyAllFrames(menu);
	}

}
