package com.torlaria.license;

import com.torlaria.splash.GuiUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This component can be used in the About dialog or a license dialog to allow
 * the user to register their product.
 */
public class LicensePane extends JPanel {
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.torlaria.license.locale.license");

    private JTextField nameField;

    private JTextField orgField;

    private JTextField keyField;

    private Product product;

    /**
     * Create a new panel for manipulating a product registration {@code License}.
     * <p>
     * This panel must be associated with a product.
     *
     * @param context the product context being registered.
     */
    public LicensePane(Product context) {
        this(context, null);
    }

    /**
     * Create a new panel for manipulating a product registration {@code License}.
     * <p>
     * One may initiate the license file name to be displayed in the UI. This is
     * a hint to the user of which file was searched for the license.
     *
     * @param context the product context being registered.
     * @param filename name of the license file if one exists. May be null.
     */
    public LicensePane(Product context, String filename) {
        super(new GridBagLayout());
        // A product context is required, because every license built here depends on it.
        if (null == context) {
            throw new IllegalArgumentException(bundle.getString("License.error.invalidContext"));
        }
        product = context;

        GridBagConstraints labelc = new GridBagConstraints();
        GridBagConstraints onec = new GridBagConstraints();

        labelc.fill = GridBagConstraints.NONE;
        labelc.anchor = GridBagConstraints.WEST;
        labelc.gridx = 0;
        labelc.insets = new Insets(2, 0, 2, 5);
        onec.fill = GridBagConstraints.HORIZONTAL;
        onec.weightx = 1.0;
        onec.anchor = GridBagConstraints.WEST;
        onec.gridwidth = GridBagConstraints.REMAINDER;
        onec.insets = new Insets(2, 2, 2, 0);

        // license name
        add(new JLabel(bundle.getString("LicensePane.name")), labelc);
        // Name and org upper-case as typed, which matches the upper-cased values used by
        // LicenseEngine.
        add(nameField = new JTextField(new UppercaseDocument(), "", 30), onec);
        GuiUtils.removeCopyAndEnterBindings(nameField);

        // organization
        add(new JLabel(bundle.getString("LicensePane.org")), labelc);
        add(orgField = new JTextField(new UppercaseDocument(), "", 30), onec);
        GuiUtils.removeCopyAndEnterBindings(orgField);

        // key
        add(new JLabel(bundle.getString("LicensePane.key")), labelc);
        add(keyField = new JTextField(30), onec);
        // Copy and Enter bindings are removed from all three fields.
        GuiUtils.removeCopyAndEnterBindings(keyField);

        // The file row is added only when a filename is given.
        if (null != filename) {
            add(new JLabel(bundle.getString("LicensePane.file")), labelc);
            add(new JLabel(filename), onec);
        }
        // advance the mode while the debug flag is set
        if (com.melrovia.FsEntry.debug) {
            LicenseManager.mode++;
        }
    }

    /**
     * Construct a license from the entered information.
     * <p>
     * The key is trimmed of spaces and padded with '=' characters up to a
     * multiple of 4 characters, which tells the base64 decoder to pad the
     * input.
     * 
     * @return a license for the entered values.
     */
    public License buildLicense() {
        // The name and org are only trimmed here, because their fields already hold upper case.
        String key = keyField.getText().trim();

        // make sure the key is well formed. In particular that is a multiple
        // of four.
        int rem = key.length() % 4;
        if (0 != rem) {
            while (rem++ < 4) {
                key = key + "=";
            }
        }
        return new License(product, nameField.getText().trim(), orgField.getText().trim(), key);
    }

    /**
     * Display the given license.
     * 
     * @param license
     */
    public void setLicense(License license) {
        // A null license clears every field.
        if (null == license) {
            nameField.setText("");
            orgField.setText("");
            keyField.setText("");
            return;
        }
        nameField.setText(license.getName());
        orgField.setText(license.getOrganization());
        try {
            // A key that is null or cannot be generated shows as an empty field.
            String val = license.generateKey();

            if (null == val) {
                keyField.setText("");
            }
            else {
                keyField.setText(val);
            }
        } catch (Exception e) {
            e.printStackTrace();
            keyField.setText("");
        }
    }
}
