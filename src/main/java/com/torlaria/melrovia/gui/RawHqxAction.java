/*
 * Action that asks its FilesPaneContextMenu to decode with METHOD_RAW twice per activation, first
 * for the pattern hqx and then for BinHex.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.PatternFileDecoder;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RawHqxAction extends AbstractAction {

	private final FilesPaneContextMenu controller;

	RawHqxAction(FilesPaneContextMenu controller, String text) {
		super(text);
		this.controller = controller;
	}

	public void actionPerformed(ActionEvent e) {
		controller.decodeWithPattern("hqx", PatternFileDecoder.METHOD_RAW);
		controller.decodeWithPattern("BinHex", PatternFileDecoder.METHOD_RAW);
	}
}
