/*
 * Builds a modal error report dialog when run, and it must run on the Swing event thread. The
 * dialog has a message at the top and a titled form in the middle. The form holds an editable
 * server field, the recipient, an editable sender field, the subject, a description area and a
 * warning label. Three buttons sit at the bottom. The server, recipient and subject come from the
 * Flags reporter given to the constructor. The Send listener is handed the editable fields, the
 * dialog, the error, the warning label and that reporter. run returns only after the modal dialog
 * is closed.
 */
package com.torlaria.splash;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

// Builds and shows the modal error report dialog.
final class ErrorDialogRunnable implements Runnable {

    /**
     * The error being reported; it is null when Flags.reportError is given null.
     */
    private final Throwable error;
    private final Flags reporter;
    /**
     * Used only to find the owning JFrame; when it is null or has no JFrame ancestor, the dialog
     * gets a null owner.
     */
    private final Component parent;

    ErrorDialogRunnable(Throwable error, Component parent,
            Flags reporter) {
        this.error = error;
        this.parent = parent;
        this.reporter = reporter;
    }

    public void run() {
        // The JFrame class is loaded once and cached in the static Flags.frameClass; the
        // assignment inside the conditional fills the cache on first use.
        JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(
                (Flags.frameClass != null ? Flags.frameClass
                        : (Flags.frameClass = Flags
                                .loadClass("javax.swing.JFrame"))), parent);
        // The final true makes the dialog modal, so it blocks input to other windows while it is
        // open.
        JDialog dlg = new JDialog(frame, GuiMessages.getMessages().
                getString("ErrorDialog.title"), true);
        Container content = dlg.getContentPane();
        content.setLayout(new BorderLayout());
        ((JComponent) content).setBorder(BorderFactory.createEmptyBorder(
                10, 10, 10, 10));
        Component text = MultiLineLabel.createLabel(GuiMessages.getMessages().
                getString("ErrorDialog.msg"));
        content.add(text, BorderLayout.NORTH);

        JPanel middle = new JPanel(new GridBagLayout());
        GridBagConstraints innerLeft = new GridBagConstraints();
        GridBagConstraints innerRight = new GridBagConstraints();
        middle.setBorder(BorderFactory.createTitledBorder(BorderFactory.
                createEtchedBorder(), GuiMessages.getMessages().getString(
                "ErrorDialog.email.title")));
        Insets padding = new Insets(3, 3, 3, 3);
        // innerLeft places a label at the start of a row; innerRight, with REMAINDER, ends the row
        // and stretches its component sideways, so each label and field pair forms one row.
        innerLeft.anchor = GridBagConstraints.WEST;
        innerLeft.insets = padding;
        innerRight.anchor = GridBagConstraints.WEST;
        innerRight.insets = padding;
        innerRight.weightx = 1.0;
        innerRight.fill = GridBagConstraints.HORIZONTAL;
        innerRight.gridwidth = GridBagConstraints.REMAINDER;
        final JTextField server = new JTextField(30);
        GuiUtils.removeCopyAndEnterBindings(server);
        // The server is prefilled from the reporter but stays editable, so the user can change the
        // host before sending.
        server.setText(Flags.getServer(reporter));
        middle.add(new JLabel(GuiMessages.getMessages().getString(
                "ErrorDialog.email.server")), innerLeft);
        middle.add(server, innerRight);
        middle.add(new JLabel(GuiMessages.getMessages().getString(
                "ErrorDialog.email.to")), innerLeft);
        // The recipient and subject are plain labels, so the user sees them but cannot change them
        // here.
        middle.add(new JLabel(Flags.getToAddress(reporter)), innerRight);
        final JTextField from = new JTextField(30);
        GuiUtils.removeCopyAndEnterBindings(from);
        middle.add(new JLabel(GuiMessages.getMessages().getString(
                "ErrorDialog.email.from")), innerLeft);
        middle.add(from, innerRight);
        middle.add(new JLabel(GuiMessages.getMessages().getString(
                "ErrorDialog.email.subject")), innerLeft);
        middle.add(new JLabel(Flags.getSubject(reporter)), innerRight);
        // These components have no label before them, so each one starts a new row at the first
        // column and spans the full width.
        GridBagConstraints outerRight = new GridBagConstraints();
        outerRight.anchor = GridBagConstraints.WEST;
        outerRight.insets = padding;
        outerRight.weightx = 1.0;
        outerRight.fill = GridBagConstraints.HORIZONTAL;
        outerRight.gridwidth = GridBagConstraints.REMAINDER;
        // A label holding one space is added as a spacer row between the address fields and the
        // description.
        middle.add(new JLabel(" "), outerRight);
        middle.add(new JLabel(GuiMessages.getMessages().getString(
                "ErrorDialog.desc.msg")), outerRight);
        // The area asks for 10 rows by 20 columns and wraps long lines at word boundaries.
        final JTextArea textArea = new JTextArea(10, 20);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        JScrollPane scroll = new JScrollPane(textArea);
        middle.add(scroll, outerRight);
        // The warning label starts with a single space and is passed to the Send listener.
        final ValidatingLabel warning = new ValidatingLabel(" ");
        middle.add(warning, innerRight);
        content.add(middle, BorderLayout.CENTER);

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JButton send = new JButton(GuiMessages.getMessages().getString(
                "ErrorDialog.Send.name"));
        // As the root pane's default button, Send is pressed when Enter reaches the root pane.
        dlg.getRootPane().setDefaultButton(send);
        send.addActionListener(new SendAction(textArea, dlg, from, error, server, warning, reporter));
        bottom.add(send);
        JButton cancel = new JButton(GuiMessages.getMessages().getString(
                "ErrorDialog.DontSend.name"));
        cancel.addActionListener(new DisposeListener(dlg));
        bottom.add(cancel);
        JButton details = new JButton(GuiMessages.getMessages().getString(
                "ErrorDialog.Details.name"));
        details.addActionListener(new DetailsAction(dlg, error));
        bottom.add(details);
        content.add(bottom, BorderLayout.SOUTH);
        // pack sizes the dialog to its content. show then blocks until the modal dialog closes, so
        // reportError's invokeAndWait also waits for the user.
        dlg.pack();
        dlg.show();
    }
}
