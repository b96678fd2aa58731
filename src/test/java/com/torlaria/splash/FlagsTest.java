/*
 * Tests Flags, the error reporter. One test answers its dialog and checks the mail that reaches a
 * mailbox file. The other sends to a host that can't be found and checks the error text put on the
 * given label.
 */
package com.torlaria.splash;

import static com.torlaria.splash.AsyncTreeModelTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeNotNull;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class FlagsTest {

    @Test
    public void theReportGoesToTheMailServer() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        String mailbox = System.getProperty("smtp.test.mailbox");
        // Skipped unless both the mailbox path and mail.smtp.host are set.
        assumeNotNull(mailbox, System.getProperty("mail.smtp.host"));
        final Flags reporter = new Flags();
        reporter.setToAddress("support@mail.example");
        reporter.setServer(System.getProperty("mail.smtp.host"));
        // nanoTime makes the subject unique, so mail left in the mailbox by an earlier run is not
        // taken for this one.
        final String subject = "FlagsTest " + System.nanoTime();
        reporter.setSubject(subject);
        // reportError runs on its own thread, so the test can find and answer the dialog it shows.
        new Thread(() -> reporter.reportError(null, new IllegalArgumentException("Test error"))).start();
        final Window dialog = Finder.windowWith(ValidatingLabel.class);
        SwingUtilities.invokeAndWait(() -> {
            ((JTextArea) Finder.find(dialog, JTextArea.class)).setText("Pressed the test button");
            ((JDialog) dialog).getRootPane().getDefaultButton().doClick();
        });
        final Path box = Paths.get(mailbox);
        waitFor(() -> Files.exists(box) && new String(Files.readAllBytes(box)).contains("Subject: " + subject));
        String mail = new String(Files.readAllBytes(box));
        // Only the text from this mail's subject onwards is checked.
        mail = mail.substring(mail.indexOf("Subject: " + subject));
        assertTrue(mail.contains("java.lang.IllegalArgumentException: Test error"));
        assertTrue(mail.contains("Description\n-----------\nPressed the test button"));
        assertTrue(!dialog.isDisplayable());
    }

    @Test
    public void anUnknownServerIsReportedOnTheLabel() {
        JLabel label = new JLabel();
        new Flags().sendReport("mail.invalid", "from@client.example", "to@mail.example", "subject", "body",
                null, label);
        // The label is read as soon as sendReport returns, so the failure must be shown on it by
        // then; the .invalid domain never resolves.
        assertEquals(GuiMessages.getMessages().getString("ErrorDialog.send.error"), label.getText());
    }
}
