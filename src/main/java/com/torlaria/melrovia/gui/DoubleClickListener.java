/*
 * Mouse listener that calls editEntry on its TypeDefSetPane when a click count is exactly two;
 * other counts are ignored.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class DoubleClickListener extends MouseAdapter {

	private final TypeDefSetPane controller;

	DoubleClickListener(TypeDefSetPane controller) {
		this.controller = controller;
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			controller.editEntry();
		}
	}

}
