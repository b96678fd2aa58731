/*
 * Swing action that calls the static WindowMenu.tileFrames with the menu it was built with, and
 * holds no other state.
 */
package com.torlaria.splash;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class TileAction extends AbstractAction {

	private final WindowMenu menu;

	TileAction(WindowMenu menu) {
		this.menu = menu;
	}

	/**
	 * Tiles the desktop's frames.
	 */
	public void actionPerformed(ActionEvent e) {
		WindowMenu.tileFrames(menu);
	}

}
