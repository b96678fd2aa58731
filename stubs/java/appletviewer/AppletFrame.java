/*
 * Stand-in for the applet viewer, which Java 17 no longer has: a frame that hosts one applet and
 * answers its AppletStub calls. The document base is the current folder; the applet's parameters
 * are given as name=value arguments.
 *
 *   java appletviewer.AppletFrame com.torlaria.splash.StreamApplet url=http://127.0.0.1:8000/
 */
package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class AppletFrame extends Frame implements AppletStub {

	private final Applet applet;
	private final Properties parameters = new Properties();

	public AppletFrame(Applet applet) {
		super(applet.getClass().getName());
		this.applet = applet;
		applet.setStub(this);
		add(applet);
		setSize(500, 400);
	}

	public static void main(String[] args) throws Exception {
		AppletFrame frame = new AppletFrame((Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance());
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			frame.parameters.setProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
		}
		frame.applet.init();
		frame.setVisible(true);
		frame.applet.start();
	}

	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			applet.stop();
			applet.destroy();
			dispose();
		}
	}

	public boolean isActive() {
		return isVisible();
	}

	public URL getDocumentBase() {
		try {
			return new File(".").getAbsoluteFile().toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	public URL getCodeBase() {
		return getDocumentBase();
	}

	public String getParameter(String name) {
		return parameters.getProperty(name);
	}

	public AppletContext getAppletContext() {
		// Null here, unlike the applet viewer, which gives a context for showDocument and
		// getApplet, so applet calls through it throw NullPointerException.
		return null;
	}

	public void appletResize(int width, int height) {
		setSize(width, height);
	}
}
