/*
 * Action that asks its FilesPaneContextMenu to decode with METHOD_RAW twice per activation, first
 * for the pattern bin and then for MacBin.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.PatternFileDecoder;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RawMacBinAction extends AbstractAction {

	private final FilesPaneContextMenu controller;

	RawMacBinAction(FilesPaneContextMenu controller, String text) {
		super(text);
		this.controller = controller;
	}

	public void actionPerformed(ActionEvent e) {
		controller.decodeWithPattern("bin", PatternFileDecoder.METHOD_RAW);
		controller.decodeWithPattern("MacBin", PatternFileDecoder.METHOD_RAW);
	}
}
