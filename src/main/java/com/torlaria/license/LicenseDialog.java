package com.torlaria.license;

import com.torlaria.splash.MultiLineLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Dialog for reading a licence key, registering it and determining its validity.
 */
public class LicenseDialog extends JDialog {
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.torlaria.license.locale.license");

    private String title;

    private LicensePane pane;

    private Product product;

    private Action registerAction;

    private Action notYetAction;

    private Action infoAction;

    private Action browseAction;

    /**
     * The license associated with this dialog.
     */
    private License license;

    /**
     * Component shown above the license fields; notified of license changes
     * if it is a LicenseListener.
     */
    private Component parentComponent;

    /**
     * Construct a license dialog.
     * <p>
     * If the given owner is {@code null} the license dialog displays as
     * another top level window, otherwise it displays relative to it.
     * 
     * @param owner the hosting application frame.
     * @param context the product context being registered.
     */
    public LicenseDialog(JFrame owner, Product context) {
        this(owner, null, null, context, false);
    }

    /**
     * Construct a license dialog.
     * <p>
     * If the given owner is {@code null} the license dialog displays as
     * another top level window, otherwise it displays relative to it.
     * 
     * @param owner the hosting application frame.
     * @param context the product context being registered.
     * @param details true if the info button is to be displayed
     */
    public LicenseDialog(JFrame owner, Product context, boolean details) {
        this(owner, null, null, context, details);
    }

    /**
     * Construct a dialog which allows the license information to be viewed.
     * <p>
     * One may initiate the license file name to be displayed in the UI. This is
     * a hint to the user of which file was searched for the license.
     * 
     * @param owner the hosting application frame.
     * @param parent component shown above the license fields; notified of
     *            license changes if it is a LicenseListener. May be null.
     * @param filename name of the license file if one exists. May be null.
     * @param context the product context being registered.
     */
    public LicenseDialog(JFrame owner, Component parent, String filename, Product context) {
        this(owner, parent, filename, context, false);
    }

    /**
     * Construct a dialog which allows the license information to be viewed.
     * <p>
     * One may initiate the license file name to be displayed in the UI. This is
     * a hint to the user of which file was searched for the license.
     * 
     * @param owner the hosting application frame.
     * @param parent component shown above the license fields; notified of
     *            license changes if it is a LicenseListener. May be null.
     * @param filename name of the license file if one exists. May be null.
     * @param context the product context being registered.
     * @param details true if the info button is to be displayed
     */
    public LicenseDialog(JFrame owner, Component parent, String filename, Product context, boolean details) {
        // Modal, so showDialog blocks until a button disposes the dialog. The context must not be
        // null because its toString is used in the title.
        super(owner, MessageFormat.format(bundle.getString("LicenseDialog.title"), context.toString()), true);
        int mode = LicenseManager.mode;

        // The window close button is handled by WindowCloseHandler instead of closing the dialog
        // directly.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addComponentListener(new ResizeHandler(this));
        addWindowListener(new WindowCloseHandler(this));

        product = context;
        parentComponent = parent;
        title = MessageFormat.format(bundle.getString("LicenseDialog.title"), context.toString());

        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        JPanel top = new JPanel(new BorderLayout());

        // LicensePane rejects a null context with IllegalArgumentException.
        pane = new LicensePane(context, filename);
        pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        top.add(pane, BorderLayout.SOUTH);

        // The parent component sits above the license fields and shares the same outer padding.
        if (null != parent) {
            top.add(parent, BorderLayout.CENTER);
            top.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        }
        content.add(top, BorderLayout.CENTER);

        // initialize the actions
        createActions();
        Container bp = new JPanel();

        // create the buttons and attach a default for enter to trigger
        JButton button;

        bp.add(button = new JButton(bundle.getString("Button.register")));
        // Enter triggers Register, since the text fields have their own Enter bindings removed.
        getRootPane().setDefaultButton(button);
        button.addActionListener(registerAction);
        bp.add(button = new JButton(bundle.getString("Button.notyet")));
        button.addActionListener(notYetAction);
        bp.add(button = new JButton(bundle.getString("Button.getfrom")));
        button.addActionListener(browseAction);
        if (details) {
            bp.add(button = new JButton(bundle.getString("Button.info")));
            button.addActionListener(infoAction);
        }

        // Lay them out
        content.add(bp, BorderLayout.SOUTH);
        // Packed here so the size is known before showDialog, which packs again after setting the
        // license.
        pack();
        // toggle the debug flag if the mode was set
        if (0 != mode) {
            com.melrovia.FsEntry.debug = !com.melrovia.FsEntry.debug;
        }
    }

    /**
     * Trigger the evaluation button for this dialog.
     * 
     * @param dialog
     */
    static void triggerNotYet(LicenseDialog dialog) {
        dialog.startTrial();
    }

    /**
     * Trigger the check license button for this dialog.
     * 
     * @param dialog
     */
    static void triggerCheck(LicenseDialog dialog) {
        dialog.checkLicense();
    }

    /**
     * Trigger the load license button for this dialog.
     * 
     * @param dialog
     */
    static void triggerBrowse(LicenseDialog dialog) {
        dialog.loadLicenseFile();
    }

    /**
     * Create the action for the buttons.
     */
    private void createActions() {
        registerAction = new RegisterAction(this, bundle.getString("Button.register"));

        notYetAction = new NotYetAction(this, bundle.getString("Button.notyet"));

        infoAction = new InfoAction(this, bundle.getString("Button.info"));

        browseAction = new GetFromAction(this, bundle.getString("Button.getfrom"));
    }

    /**
     * Show the dialog (with no initial license specified).
     *
     * @return the newly created license.
     * @see #showDialog(License)
     */
    public License showDialog() {
        return showDialog((License) null);
    }

    /**
     * Show the dialog with the given license already displayed.
     * <p>
     * If the dialog is dismissed by the "Not Yet" command button a trial
     * license is generated unless the entered license is valid. If the dialog
     * is dismissed by "Register" a valid license is returned. The parent
     * component is sent a notification event to allow other UI components of
     * the hosting application to update themselves.
     * 
     * @param license the license to display.
     * @return the newly created license.
     */
    public License showDialog(License license) {
        // Null clears all fields. The listener is told about the license being shown, and errors
        // it throws are ignored.
        pane.setLicense(license);
        if (parentComponent instanceof LicenseListener) {
            try {
                ((LicenseListener) parentComponent).licenseChanged(license);
            } catch (Throwable t) {
                // ignore
            }
        }
        pack();
        // Blocks until startTrial or checkLicense disposes the dialog. The license field stays
        // null if nothing sets it.
        show();

        return this.license;
    }

    /**
     * Load the license file.
     *
     * @see #showDialog(License)
     */
    private void loadLicenseFile() {
        // create a file chooser and show it
        JFileChooser jfc = new JFileChooser();

        // Nothing happens if the chooser is cancelled.
        if (jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // attempt to load the license file and use it to initialize the
            // panel
            FileInputStream lis = null;

            try {
                // create a temp license loaded from the file
                lis = new FileInputStream(jfc.getSelectedFile());
                // Any read or parse failure shows an error message and leaves the fields
                // unchanged.
                pane.setLicense(License.load(product, lis));
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, MultiLineLabel.createLabel(bundle.getString("LicenseAgent.error.read.msg")),
                        title, JOptionPane.ERROR_MESSAGE);
            } finally {
                // The stream is closed on every path, and a failure to close is ignored.
                try {
                    if (null != lis) {
                        lis.close();
                    }
                } catch (Exception e) {
                    // this error is actually ignored
                }
            }
        }
    }

    /**
     * Show license information. Does nothing.
     */
    public void showInfo() {
    }

    /**
     * Main for testing purposes.
     */
    public static void main(String[] args) {
        try {
            Product product = new Product("LicenseDialogTest", "0.9");
            LicenseDialog dlg = new LicenseDialog(null, product);
            License lic = dlg.showDialog();

            // Throws if no license was set, and the exception is only printed.
            JOptionPane.showMessageDialog(null, lic.isValid() ? "Valid license" : "INVALID license", "LicenseDialog",
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    /**
     * Start evaluation trial.
     */
    private void startTrial() {
        // A valid entered license wins over a trial one.
        License temp = pane.buildLicense();

        if (null == temp || !temp.isValid()) {
            // create a trial license
            temp = new License(product);
        }

        license = temp;
        dispose();
    }

    /**
     * Check the entered license.
     */
    private void checkLicense() {
        // get the current license information from the license pane and verify
        // it
        License temp = pane.buildLicense();

        // The listener is told even when the license is null or invalid, so other components can
        // show what was entered.
        if (parentComponent instanceof LicenseListener) {
            ((LicenseListener) parentComponent).licenseChanged(temp);
        }
        // Only a valid license closes the dialog; otherwise it stays open for another try.
        if (null != temp && temp.isValid()) {
            license = temp;
            dispose();

            return;
        }

        // If not valid then inform the user that the license is either invalid
        // or has expired and ask for a new one
        if (null == temp) {
            JOptionPane.showMessageDialog(this, MultiLineLabel.createLabel(bundle.getString("LicenseDialog.invalidMsg")), title,
                    JOptionPane.INFORMATION_MESSAGE);
        }
        else if (temp.isExpired()) {
            JOptionPane.showMessageDialog(this, MultiLineLabel.createLabel(bundle.getString("LicenseDialog.expiredMsg")), title,
                    JOptionPane.WARNING_MESSAGE);
        }
        else {
            JOptionPane.showMessageDialog(this, MultiLineLabel.createLabel(bundle.getString("LicenseDialog.invalidMsg")), title,
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
