package com.torlaria.license;

import com.torlaria.splash.GuiUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.io.IOException;
import java.io.Reader;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * License agreement dialog.
 */
public class AgreementDialog extends JDialog {
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.torlaria.license.locale.license");

    private boolean agreed = false;

    JButton agreeButton;

    JButton disagreeButton;

    /**
     * Construct a new agreement dialog.
     * 
     * @param text the text of the agreement.
     */
    public AgreementDialog(Reader text) throws IOException {
        // Modal with no owner frame, so show() blocks until one of the buttons disposes the
        // dialog.
        super((Frame) null, bundle.getString("LicenseAgreement.DlgTitle"), true);
        // Closing the window does nothing, so the user must pick agree or disagree.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        Container c = getContentPane();
        c.setLayout(new BorderLayout());

        JTextArea archive = new JTextArea(25, 40);

        archive.setEditable(false);
        // Reads the whole agreement at once; an IOException from the reader leaves the
        // constructor.
        archive.read(text, null);

        // Center
        c.add(new JScrollPane(archive), BorderLayout.CENTER);

        Container bp = new JPanel();

        agreeButton = new JButton(bundle.getString("Button.agree"));
        agreeButton.addActionListener(new AcceptHandler(this));
        bp.add(agreeButton);
        disagreeButton = new JButton(bundle.getString("Button.disagree"));
        disagreeButton.addActionListener(new DeclineHandler(this));
        bp.add(disagreeButton);
        c.add(bp, BorderLayout.SOUTH);
    }

    /**
     * Trigger the accept button for this dialog.
     * 
     * @param ad
     */
    static void accept(AgreementDialog ad) {
        ad.acceptAndClose();
    }

    /**
     * Trigger the decline button for this dialog.
     * 
     * @param ad
     */
    static void decline(AgreementDialog ad) {
        ad.declineAndClose();
    }

    /**
     * Show the dialog.
     * <p>
     * If the license agreement is accepted this method returns {@code true},
     * otherwise it returns {@code false}.
     * 
     * @return {@code true} if the license agreement is accepted.
     */
    public boolean showDialog() {
        // Reset so a dialog shown again does not report an earlier acceptance.
        agreed = false;
        pack();

        // Center the dialog on the screen
        GuiUtils.center(this);
        // Blocks because the dialog is modal; agreed is set by the button handlers before it
        // returns.
        show();

        return agreed;
    }

    /**
     * Accept the license and close the dialog.
     */
    private void acceptAndClose() {
        agreed = true;
        dispose();
    }

    /**
     * Decline the license and close the dialog.
     */
    private void declineAndClose() {
        agreed = false;
        dispose();
    }
}
