/*
 * Turns any action event into a call to browse on the stored FileChooserField; the event itself is
 * never read.
 */
package com.torlaria.splash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ActionForwarder implements ActionListener {
	private final FileChooserField handler;

	ActionForwarder(FileChooserField handler) {
		this.handler = handler;
	}

	public void actionPerformed(ActionEvent e) {
		handler.browse();
	}
}
