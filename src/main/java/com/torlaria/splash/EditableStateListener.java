/*
 * Keeps an FTPConnectPanel's user and password inputs in step with its anonymous check box. While
 * the box is selected, both fields are read-only and their labels disabled; when it is cleared,
 * they become editable again. Every change repaints all four components.
 */
package com.torlaria.splash;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class EditableStateListener implements ChangeListener {
	private final FTPConnectPanel panel;

	EditableStateListener(FTPConnectPanel panel) {
		this.panel = panel;
	}

	public void stateChanged (ChangeEvent e) {
		boolean newState = !FTPConnectPanel.getAnonymousCheckBox(panel).isSelected();

		FTPConnectPanel.getUserField(panel).setEditable(newState);
		FTPConnectPanel.getPasswordField(panel).setEditable(newState);
		FTPConnectPanel.getUserLabel(panel).setEnabled(newState);
		FTPConnectPanel.getPasswordLabel(panel).setEnabled(newState);

		FTPConnectPanel.getUserLabel(panel).repaint();
		FTPConnectPanel.getPasswordLabel(panel).repaint();
		FTPConnectPanel.getUserField(panel).repaint();
		FTPConnectPanel.getPasswordField(panel).repaint();
	}
}
