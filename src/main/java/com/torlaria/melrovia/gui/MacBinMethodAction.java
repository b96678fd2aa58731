/*
 * Action that asks its FilesPaneContextMenu to decode with METHOD_MACBIN2 twice per activation,
 * first for the pattern bin and then for MacBin.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.PatternFileDecoder;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class MacBinMethodAction extends AbstractAction {

	private final FilesPaneContextMenu controller;

	MacBinMethodAction(FilesPaneContextMenu controller, String text) {
		super(text);
		this.controller = controller;
	}

	public void actionPerformed(ActionEvent e) {
		controller.decodeWithPattern("bin", PatternFileDecoder.METHOD_MACBIN2);
		controller
				.decodeWithPattern("MacBin", PatternFileDecoder.METHOD_MACBIN2);
	}
}
