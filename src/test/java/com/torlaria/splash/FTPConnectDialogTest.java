/*
 * Connects FTPConnectDialog to the server named by the ftp.test.url property by filling in host
 * and port and pressing the default button. It is skipped without a display or without that
 * property.
 */
package com.torlaria.splash;

import static com.torlaria.splash.AsyncTreeModelTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeNotNull;

import java.awt.GraphicsEnvironment;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FTPConnectDialogTest {

    @Test
    public void okConnectsToTheServer() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        String server = System.getProperty("ftp.test.url");
        assumeNotNull(server);
        final URL url = new URL(server);
        final FTPConnectDialog[] dialog = new FTPConnectDialog[1];
        final Boolean[] accepted = new Boolean[1];
        // showDialog returns only once the dialog closes, so it is queued with invokeLater and the
        // test thread stays free to fill in the form.
        SwingUtilities.invokeLater(() -> {
            dialog[0] = new FTPConnectDialog(new JPanel());
            accepted[0] = dialog[0].showDialog();
        });
        waitFor(() -> dialog[0] != null && dialog[0].isShowing());
        SwingUtilities.invokeLater(() -> {
            // The form's rows: host label and field, then port label and field.
            JTextField host = (JTextField) Finder.find((java.awt.Container) dialog[0].content, JTextField.class);
            // The port comes from url.getPort(), which is -1 for a URL without a port, so the
            // property must name one.
            host.setText(url.getHost());
            ((JTextField) host.getParent().getComponent(3)).setText(String.valueOf(url.getPort()));
            dialog[0].getRootPane().getDefaultButton().doClick();
        });
        waitFor(() -> accepted[0] != null);
        assertEquals(Boolean.TRUE, accepted[0]);
        assertEquals("/", dialog[0].getFtp().getWorkingDirectory());
    }
}
