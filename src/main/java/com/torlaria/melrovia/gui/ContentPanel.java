/*
 * Panel that listens for license changes and shows itself only while the license passed to
 * licenseChanged is not valid; errors during the update go to ErrorReporter.
 */
package com.torlaria.melrovia.gui;

import com.torlaria.license.License;
import com.torlaria.license.LicenseListener;

import java.awt.LayoutManager;

import javax.swing.JPanel;

final class ContentPanel extends JPanel implements LicenseListener {

	private final LicenseManager owner;

	public ContentPanel(LicenseManager owner, LayoutManager layout) {
		super(layout);
		this.owner = owner;
	}

	public void licenseChanged(License license) {
		try {
			setVisible(!license.isValid());
		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);
		}
	}

}
