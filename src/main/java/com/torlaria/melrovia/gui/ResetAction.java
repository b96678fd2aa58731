/*
 * Action with no display text that opens the MainRootPane's startup dialog each time it fires.
 */
package com.torlaria.melrovia.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ResetAction extends AbstractAction {

	private final MainRootPane controller;

	ResetAction(MainRootPane controller) {
		this.controller = controller;
	}

	public void actionPerformed(ActionEvent e) {
		controller.showStartupDialog();
	}

}
