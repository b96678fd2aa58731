/*
 * Builds a modal dialog showing the product logo, a version message, the Java runtime and
 * operating system, and a heap-usage bar with its label. The static bundle supplies the text and
 * the static image loader resolves the logo relative to the class. The constructor must create
 * memoryLabel and memoryBar before it calls updateMemory, which fills both from Runtime figures in
 * kilobytes. A click on the bar is handed to a GcClickListener holding this dialog. Failures while
 * building are passed to ErrorReporter instead of being thrown.
 */
package com.torlaria.melrovia.gui;

import com.melrovia.ProductInfo;
import com.torlaria.splash.ImageLoader;
import com.torlaria.splash.ListLayout;
import com.torlaria.splash.MultiLineLabel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;

public class AboutDialog extends JDialog {

	/**
	 * Loaded once in the static block; if loading fails the error is reported and the field stays
	 * null.
	 */
	private static ResourceBundle bundle;
	static {
		try {
			bundle = Messages.getGuiBundle();
		} catch (Throwable t) {
			new ErrorReporter().reportError(null, t);
		}
	}
	/**
	 * The class is kept in cachedClass; images are loaded relative to it.
	 */
	private static final ImageLoader resourceHelper = new ImageLoader(
			AboutDialog.cachedClass != null ? AboutDialog.cachedClass
					: (AboutDialog.cachedClass = AboutDialog.class));
	protected JLabel memoryLabel;
	protected JProgressBar memoryBar;
	/**
	 * Assigned on first use by the resourceHelper initializer, which stores AboutDialog.class
	 * while it is still null.
	 */
	static Class cachedClass;

	public AboutDialog(Frame parent) {
		super(parent, bundle.getString("AboutDialog.title"), true);
		try {
			Container outer = getContentPane();
			((JComponent) outer).setBorder(BorderFactory.createEmptyBorder(10,
					10, 10, 10));
			Container infoAndMemPanel = new JPanel(new ListLayout());
			infoAndMemPanel.add(Box.createVerticalStrut(10));
			infoAndMemPanel.add(new JLabel("Java " + System.getProperty("java.version")
					+ ", " + System.getProperty("java.vendor")));
			infoAndMemPanel.add(new JLabel(System.getProperty("os.name") + " "
					+ System.getProperty("os.arch") + " "
					+ System.getProperty("os.version")));

			memoryLabel = new JLabel();
			// Starts with a maximum of 1; updateMemory replaces it with the total heap in
			// kilobytes.
			memoryBar = new JProgressBar(0, 1);
			memoryBar.setStringPainted(true);
			// Called only after memoryLabel and memoryBar exist, since updateMemory writes to
			// both.
			updateMemory();
			memoryBar.addMouseListener(new GcClickListener(this));

			infoAndMemPanel.add(Box.createVerticalStrut(10));
			infoAndMemPanel.add(memoryLabel);
			Container memPanel = Box.createHorizontalBox();
			memPanel.add(Box.createHorizontalStrut(2));
			memPanel.add(memoryBar);
			memPanel.add(Box.createHorizontalStrut(2));
			infoAndMemPanel.add(memPanel);

			JPanel inner = new JPanel(new ListLayout());
			inner.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			inner.add(new JLabel(new ImageIcon(resourceHelper
					.getImage("images/logo.gif"))));
			inner.add(MultiLineLabel.createLabel(MessageFormat.format(bundle
					.getString("AboutDialog.msg"), ProductInfo.instance.getVersion())));
			inner.add(new JSeparator());
			inner.add(infoAndMemPanel);
			outer.add(inner, BorderLayout.CENTER);

			Container southPanel = new JPanel();
			JButton closeBtn = new JButton(bundle.getString("Btn.Close"));
			// Enter activates Close.
			getRootPane().setDefaultButton(closeBtn);
			closeBtn.addActionListener(new DialogDisposeListener(this));
			southPanel.add(closeBtn);
			outer.add(southPanel, BorderLayout.SOUTH);

			// Sizes the dialog to the preferred sizes of everything added above.
			pack();
		} catch (Throwable t) {
			// A failure at any step leaves the dialog partly built and is reported against the
			// parent frame.
			new ErrorReporter().reportError(parent, t);
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that carries
	 * the same message.
	 */
	static Class loadClass(String classname) {
		try {
			return Class.forName(classname);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	protected void updateMemory() {
		// Runtime reports bytes; dividing by 1024 gives kilobytes, and the int cast holds for
		// heaps below about 2 terabytes.
		int free = (int) (Runtime.getRuntime().freeMemory() / 1024);
		int total = (int) (Runtime.getRuntime().totalMemory() / 1024);
		// Example: total 65536 K and free 16384 K give used 49152 K, shown as 49152K / 65536K with
		// the bar three quarters full.
		int used = total - free;

		memoryLabel.setText(bundle.getString("AboutDialog.mem.title")
				+ String.valueOf(used) + "K / " + String.valueOf(total) + "K");
		// The maximum is set before the value so the used figure is not clamped to the old
		// maximum.
		memoryBar.setMaximum(total);
		memoryBar.setValue(used);
	}

}
