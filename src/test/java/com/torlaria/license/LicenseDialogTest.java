/*
 * Opens LicenseDialog on its own thread and answers it by finding its labels and buttons in the
 * showing windows and clicking them on the event thread. One key is made with the signing product.
 * A wrong name is refused with the invalid message and Not Yet ends unlicensed; then the right
 * name registers with the key's type, 3.
 */
package com.torlaria.license;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licence dialog answered by its buttons, as a user would. Needs a display.
 */
public class LicenseDialogTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private License shown;

    @Test
    public void invalidKeyIsRefusedNotYetEndsUnlicensedAndAValidKeyRegisters() throws Exception {
        // The test is skipped on a headless JVM.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        TestContext context = new TestContext(tmp.getRoot());
        Product verifier = context.verifier();
        String key = new License(context.signer(), "ANN LEE", "ACME", 3, 0).generateKey();
        LicenseDialog dialog = new LicenseDialog(null, verifier);
        ResourceBundle bundle = ResourceBundle.getBundle("com.torlaria.license.locale.license");

        // showDialog returns only once the dialog is answered, so it runs on another thread while
        // this one clicks. shown is read only after join.
        Thread t = show(dialog, new License(verifier, "ANN LEA", "ACME", key));
        click(bundle.getString("Button.register"));
        await(bundle.getString("LicenseDialog.invalidMsg"));
        click("OK");
        click(bundle.getString("Button.notyet"));
        // join waits at most 30 s. If the dialog is still open after that, the status check fails.
        t.join(30000);
        assertEquals(License.STATUS_UNLICENSED, shown.getStatus());

        t = show(dialog, new License(verifier, "ANN LEE", "ACME", key));
        click(bundle.getString("Button.register"));
        t.join(30000);
        assertEquals(3, shown.getStatus());
    }

    private Thread show(final LicenseDialog dialog, final License license) {
        Thread t = new Thread() {
            public void run() {
                shown = dialog.showDialog(license);
            }
        };
        t.start();
        return t;
    }

    /** The label or button with this text in a showing window. */
    private static Component find(Container c, String text) {
        // With no container, the search starts at all top-level windows. It skips components that
        // are not showing and goes depth first into containers.
        Component[] children = c == null ? Window.getWindows() : c.getComponents();
        for (Component child : children) {
            if (!child.isShowing()) {
                continue;
            }
            if (child instanceof JLabel && text.equals(((JLabel) child).getText())
                    || child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return child;
            }
            if (child instanceof Container && (child = find((Container) child, text)) != null) {
                return child;
            }
        }
        return null;
    }

    private static Component await(String text) throws InterruptedException {
        // Polls every 100 ms, 300 times, which is about 30 s before failing.
        for (int i = 0; i < 300; i++) {
            Component c = find(null, text);
            if (c != null) {
                return c;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no \"" + text + "\" shown");
    }

    private static void click(String text) throws InterruptedException {
        final AbstractButton b = (AbstractButton) await(text);
        // The click runs on the event dispatch thread, where Swing components are meant to be
        // used.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }
}
