/*
 * Launches another Java program named in properties, optionally showing a splash window first.
 * main gathers properties from property files and key=value arguments, reads "class" and "args",
 * creates a splash frame when splash.enable is true, then calls the target class's main through
 * reflection. Every launch failure is printed to stderr, shown in a modal error dialog and ends
 * the JVM with a status code for that kind of failure. The splash frame is kept in a static field
 * so that a later closeSplash call can dispose it.
 */
package com.torlaria.splash;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class SplashStarter2 {
	/**
	 * Set by main when a splash frame is created; closeSplash disposes it and sets it back to
	 * null.
	 */
	private static SplashFrame splashWindow=null;

	private static ResourceBundle bundle = null;
	/**
	 * Class whose getResource resolves splash.image; main fills it with SplashStarter2 the first
	 * time it is needed.
	 */
	static Class resourceClass;
	/**
	 * Converts the checked ClassNotFoundException into NoClassDefFoundError, which is an Error, so
	 * callers need no catch clause.
	 */
	static Class loadClass(String name) {

		try {

			return Class.forName(name);

		}

		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * Builds a modal dialog on a throwaway Frame with one grid row each for a heading, the message
	 * and the OK button. An array message takes one row per element and adds Component elements
	 * directly, so a three-element array gives a 5-row grid. Any Throwable is swallowed, so
	 * reporting an error cannot raise a new one.
	 */
	private static void showErrorDialog(String title, Object msg) {
		try {
			Frame aframe = new Frame();
			Dialog dialog = new Dialog(aframe, title, true);
			if(msg instanceof Object[]) {
				dialog.setLayout(new GridLayout(2+((Object[])msg).length,1));
			} else {
				dialog.setLayout(new GridLayout(3,1));
			}
			dialog.add(new Label(getBundle().getString("SplashStarter.error.occurred")));
			if(!msg.getClass().isArray()) {
				dialog.add(new Label(msg.toString()));
			} else {
				Object[] msg2 = (Object[])msg;
				for(int i=0;i<msg2.length;i++) {
					Object m = msg2[i];
					if(m instanceof Component) {
						dialog.add((Component)m);
					} else {
						dialog.add(new Label(m.toString()));
					}
				}

			}
			Panel buttonPanel = new Panel();
			Button okButton = new Button(getBundle().getString("Button.OK"));
			okButton.addActionListener(new DisposeListener(dialog));
			buttonPanel.add(okButton);
			dialog.add(buttonPanel);
			dialog.pack();
			GuiUtils.center(dialog);
			// Because the dialog is modal, show blocks here, so aframe is disposed only after the
			// dialog closes.
			dialog.show();
			aframe.dispose();
		} catch (Throwable t) {
		}
	}
	/**
	 * A repeated call does nothing more, because the null check skips dispose.
	 */
	public static void closeSplash() {
		if(splashWindow!=null) splashWindow.dispose();
		splashWindow=null;
	}
	public static void main(String[] args) {
		if (args.length < 1) {
			System.out.println(getBundle().getString("SplashStarter.help"));
			showErrorDialog(getBundle().getString("SplashStarter.name"), getBundle().getString("SplashStarter.error.noarg"));
			System.exit(1);
		}
		Properties props = new Properties();
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			// An argument without '=' is read as a property file path. Files and key=value
			// arguments all go into one Properties object, so a later one overrides any key set
			// earlier.
			if (arg.indexOf("=") == -1) {//is a property file
				try {
					FileInputStream fin = new FileInputStream(args[i]);
					props.load(fin);
					fin.close();
				} catch (IOException ioe) {
					// an unreadable argument starting with '-' is ignored
					if (!args[i].startsWith("-")) {
						Object[] msgArgs = {args[i], ioe.getMessage()};
						String msg = MessageFormat.format(getBundle().getString("SplashStarter.error.propfile"), msgArgs);
						System.err.println(msg);
						showErrorDialog(getBundle().getString("SplashStarter.name"), msg);
						System.exit(2);
					}
				}
			} else {//is an argument
				// "title=Hello" stores title as Hello and "title=" stores an empty string. "=x" is
				// skipped because its index is 0.
				int index = arg.indexOf("=");
				if (index != 0) {//if argument startswith '=', ignore it.
					props.put(args[i].substring(0, index), index==args[i].length()-1 ? "" : args[i].substring(index+1));
				}
			}
		}
		// "class" is required. Without it, the property-file message is shown with both
		// placeholders blank and the program exits with status 3.
		String mainClass = props.getProperty("class");
		if (mainClass == null) {
			Object[] objs = {"", ""};
			String msg = MessageFormat.format(getBundle().getString("SplashStarter.error.propfile"), objs);
			System.err.println(msg);
			showErrorDialog(getBundle().getString("SplashStarter.name"), msg);
			System.exit(3);
		}
		String[] mainArgs = new String[0];
		Vector vargs = new Vector();
		String enable;
		if (props.getProperty("args") != null) {
			// StringTokenizer splits on whitespace, so "a b  c" gives three arguments and no
			// single argument can contain a space.
			StringTokenizer stt = new StringTokenizer(props.getProperty("args"));

			while (stt.hasMoreElements()) {
				String token = stt.nextToken();
				vargs.addElement(token);
			}
		}
		if (vargs.size() > 0) {
			mainArgs = new String[vargs.size()];

			vargs.copyInto(mainArgs);
		}
		// check for splash screen suport
		// if splash.enable is set to true a splash screen is displayed,
		// otherwise no splash screen displayed
		// If no image is set text is used
		splashWindow=null;
		enable = props.getProperty("splash.enable");
		
		if (enable != null) {
			enable = props.getProperty("splash.enable");
			if (enable.equalsIgnoreCase("true")) {
				String t = props.getProperty("splash.title");
				String img = props.getProperty("splash.image");
				String txt = props.getProperty("splash.text");
				int height = -1;
				int width = -1;
				// Width and height are used only when both keys are present; otherwise both stay
				// at -1.
				if (props.containsKey("splash.width")) {
					if (props.containsKey("splash.height")) {
						width = Integer.parseInt(props.getProperty("splash.width"));
						height = Integer.parseInt(props.getProperty("splash.height"));
					}
				}
				// The default title puts the main class name into the bundle's defaultTitle
				// pattern.
				if (t == null) {
					Object[] msgArgs = {mainClass};
					t  = MessageFormat.format(getBundle().getString("SplashStarter.defaultTitle"), msgArgs);
				}
				Image image = null;
				if (img != null) { //image set
					try {
						try {
							Toolkit toolkit = Toolkit.getDefaultToolkit();
							// The class is cached in resourceClass, so later lookups reuse it.
							Class cls = resourceClass;
							if(cls==null)
								cls = resourceClass = SplashStarter2.class;
							image = toolkit.getImage(cls.getResource(props.getProperty("splash.image")));
						} catch (Throwable tr) {
							image = null;
						}
						if (image == null) { // failed to load image mark image as not set
							splashWindow = new SplashFrame(t, txt, width, height);
						} else {
							// The frame is given o while main holds o's monitor. o.wait releases
							// that monitor and blocks main until o is notified, so the main class
							// is not launched until then.
							Object o=new Object();
							synchronized(o) {
								splashWindow=new SplashFrame(t, image, o, txt, width, height);
								try {
									o.wait();
								} catch (InterruptedException ie) {
								}
							}
						}
					} catch (Throwable tr) {
						//bury it - do nothing
					}
				} else { // image not set
					try {
						splashWindow = new SplashFrame(t, txt, width, height);
					} catch (Throwable tr) {
						//bury it - do nothing
					}
				}
				// The listener is added only when one of the constructors above succeeded.
				if (splashWindow != null) {
					splashWindow.addWindowListener(new ExitOnCloseAdapter());
				}
			}
		}
		Class clazz = null;
		try {
			clazz = Class.forName(mainClass);
			Method meth = null;
			Class[] params = new Class[1];
			// The parameter type is the String[] class, so the lookup matches main(String[]).
			params[0] = mainArgs.getClass();
			Object[] invokeArgs = new Object[1];
			invokeArgs[0] = mainArgs;
			if (mainArgs != null) {
				try {
					// main(String[]) is tried first. Any other failure, such as a missing method,
					// is printed and main() with no parameters is tried. InvocationTargetException
					// is rethrown, so an exception thrown by the launched program is reported and
					// not retried.
					meth = clazz.getMethod("main", params);
					meth.invoke(null, invokeArgs);
				} catch (InvocationTargetException ite) {
					throw ite;
				} catch (Exception tt) {
					tt.printStackTrace(System.err);
					meth = clazz.getMethod("main", new Class[0]);
					meth.invoke(null, new Object[0]);
				}
			} else {
				try {
					meth = clazz.getMethod("main", new Class[0]);
					meth.invoke(null, new Object[0]);
				} catch (Exception tt) {
					tt.printStackTrace(System.err);
					meth = clazz.getMethod("main", params);
					meth.invoke(null, invokeArgs);
				}
			}

		} catch (ClassNotFoundException cfe) {
			Object[] objs = {mainClass, cfe.toString()};
			String msg = MessageFormat.format(getBundle().getString("SplashStarter.error.classNotFound"), objs);
			System.err.println(msg);
			cfe.printStackTrace(System.err);
			showErrorDialog(getBundle().getString("SplashStarter.name"), msg);
			System.exit(4);
		} catch (NoSuchMethodException noMtd) {
			Object[] objs = {mainClass, noMtd.toString()};
			String msg = MessageFormat.format(getBundle().getString("SplashStarter.error.noMain"), objs);
			System.err.println(msg);
			noMtd.printStackTrace(System.err);
			showErrorDialog(getBundle().getString("SplashStarter.name"), msg);
			System.exit(5);
		} catch (SecurityException se) {
			Object[] objs = {mainClass, se.toString()};
			String msg = MessageFormat.format(getBundle().getString("SplashStarter.error.cannotAccessMain"), objs);
			System.err.println(msg);
			se.printStackTrace(System.err);
			showErrorDialog(getBundle().getString("SplashStarter.name"), msg);
			System.exit(6);
		} catch (IllegalAccessException iae) {
			Object[] objs = {mainClass, iae.toString()};
			String msg = MessageFormat.format(getBundle().getString("SplashStarter.error.cannotAccessMain"), objs);
			System.err.println(msg);
			iae.printStackTrace(System.err);
			showErrorDialog(getBundle().getString("SplashStarter.name"), msg);
			System.exit(6);
		} catch (IllegalArgumentException ilae) {
			Object[] objs = {mainClass, ilae.toString()};
			String msg = MessageFormat.format(getBundle().getString("SplashStarter.error.illegalArgs"), objs);
			System.err.println(msg);
			ilae.printStackTrace(System.err);
			showErrorDialog(getBundle().getString("SplashStarter.name"), msg);
			System.exit(7);
		} catch (InvocationTargetException ite) {
			// getTargetException is what the invoked main threw. Its message fills the first
			// placeholder and the class name fills the second.
			Throwable throwable = ite.getTargetException();
			Object[] objs = {throwable.getMessage(), mainClass};
			String msg = MessageFormat.format(getBundle().getString("SplashStarter.error.invoke"), objs);
			System.err.println(msg);
			ite.printStackTrace(System.err);
			throwable.printStackTrace();
			showErrorDialog(getBundle().getString("SplashStarter.name"), msg);
			System.exit(6);
		}
	}
	/**
	 * The bundle is fetched on first use and cached, so every message lookup shares one instance.
	 */
	private static ResourceBundle getBundle() {
		if (bundle == null) {
			bundle = GuiMessages.getMessages();
		}
		return bundle;
	}
}
