package com.torlaria.splash;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;

/**
 * Brings the frame of a window menu item to the front and selects it, restoring it if iconified.
 */
final class FrameWindowAction implements ActionListener {

	private final JInternalFrame frame;

	FrameWindowAction(WindowMenu menu, JInternalFrame frame) {
		this.frame = frame;
	}

	public void actionPerformed(ActionEvent e) {
		// A veto at any step skips the steps after it, and the click does nothing more.
		try {
			frame.setIcon(false);
			frame.moveToFront();
			frame.setSelected(true);
		} catch (PropertyVetoException ex) {
		}
	}

}
