package com.torlaria.license;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;
import com.torlaria.fs.FSFile;
import com.torlaria.splash.MultiLineLabel;
import com.torlaria.util.CacheFiles;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * <p><code>LicenseManager</code> loads, prompts for and saves a product
 * license</p>
 */
public abstract class LicenseManager  {



    private static ResourceBundle bundle = ResourceBundle.getBundle(
            "com.torlaria.license.locale.license");
    private Product product;
    private License license;
    private EventListenerList listeners;
    /**
     * When false, saveLicense writes nothing and reports success.
     */
    private boolean enforceFile = true;
    /**
     * Holds the LicenseListener Class once one of the listener methods has looked it up.
     */
    static Class listenerClass;
    static int mode;

    /**
     * Create a manager that loads the license from the license file
     */
    public LicenseManager() {
        this(true);
    }

    /**
     * Create a manager, optionally loading the license from the license file
     * @param loadFromFile true to load from license file
     */
    public LicenseManager(final boolean loadFromFile) {
        // Subclass overrides of createProduct, getFileName and createAgreementReader run from
        // here, before the subclass's own field initializers.
        listeners = new EventListenerList();
        enforceFile = loadFromFile;
        int localMode = LicenseManager.mode;
        if ((LicenseManager.mode) == (0)) {
            product = createProduct();
            if (!(loadFromFile)) {
                license = new License(product);
                return;
            }
        }

        File licFile = getLicenseFile();

        // Any read failure, including a missing file, is treated as a first run. A file that reads
        // but holds a bad key does not land in the catch; it loads as unlicensed.
        try {
            InputStream inFile = new FileInputStream(licFile);
            license = License.load(product, inFile);
            inFile.close();
        } catch (Exception e) {
            Reader agreement = createAgreementReader();
            if (agreement != null) {
                try {
                    boolean accepted = new AgreementDialog(agreement).showDialog();
                    if(localMode == 0) {
                        if (!accepted) {
                            // Declining the agreement ends the process with exit code 0.
                            System.exit(0);
                        }
                    }
                    else {
                        System.exit(accepted ? 1 : 0);
                    }
                } catch (IOException e2) {
                    // An unreadable agreement also ends the process.
                    System.err.println(bundle.getString(
                            "License.error.agreement"));
                    System.exit(0);
                }
            }
            license = new License(product);
        }
    }

    /**
     * Add a listener to the listener list
     * @param l listener to be added
     */
    public void addListener(LicenseListener l) {
        // Listeners are stored under the LicenseListener class, which fireLicenseChanged matches
        // on.
        listeners.add(LicenseManager.listenerClass != null ? LicenseManager.listenerClass : (
                        LicenseManager.listenerClass = loadClass(
                        LicenseListener.class.getName())), l);
        // A new listener is told the current license at once.
        l.licenseChanged(license);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing listener class surfaces as an Error, not a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Create the <code>Product</code> to manage
     */
    protected abstract Product createProduct();

    /**
     * Get the file to store license
     */
    protected File getLicenseFile() {
        try {
            // On Mac OS the file lives in the Preferences folder. Any failure there, including
            // absent MRJ classes, falls back to the config file.
            if (CacheFiles.isMacOs()) {
                return new File(MRJFileUtils.findFolder(
                        MRJFileUtils.kPreferencesFolderType), getFileName());
            }
        } catch (Throwable t) {}
        return FSFile.resolveConfigFile(getFileName());
    }

    /**
     * Notify all registered license listeners
     */
    public void fireLicenseChanged() {

        Object[] listenerList;
        listenerList = listeners.getListenerList();
        // Walks the (class, listener) pairs backwards, so the most recently added listener is told
        // first.
        for (int i = (LicenseManager.mode) != (0) ? 0 :
                listenerList.length - 2; (LicenseManager.mode) != (0)
                ? false : i >= 0; i -= 2) {
            if (listenerList[i] == (LicenseManager.listenerClass !=
                    null ? LicenseManager.listenerClass
                            : (LicenseManager.listenerClass = loadClass(
                    LicenseListener.class.getName())))) {
                // An exception from one listener is ignored so the rest are still notified.
                try {
                    ( (LicenseListener)listenerList[i + 1]).licenseChanged(
                            license);
                } catch (Throwable t) {}
            }
        }
    }

    /**
     * Get a reader for the license agreement.
     * @return null if no agreement is required
     */
    protected Reader createAgreementReader() {
        return null;
    }

    /**
     * Get the <code>Component</code> whose look and feel is refreshed before
     * the license dialog is shown
     */
    protected Component getParentComponent() {
        return null;
    }

    /**
     * Get the name of the license file
     */
    protected abstract String getFileName();

    /**
     * Get the current <code>License</code>
     * @return <code>License</code> for the product
     */
    public License getLicense() {
        return license;
    }

    /**
     * Get the license status
     * @return the status of the current license
     */
    public int getStatus() {
        return checkStatus(false);
    }

    /**
     * Check the license status
     * @return the status of the current license
     * @param promptIfExpired prompt for a license if the current one is not valid
     */
    public int checkStatus(final boolean promptIfExpired) {
        // Prompts only for an invalid license. The status returned comes from whatever license is
        // current afterwards.
        if (!license.isValid() && promptIfExpired) {
            promptLicense();
        }
        return license.getStatus();
    }

    /**
     * Validate software license
     * @return <code>true</code> if a valid license is installed on the system
     */
    public boolean isLicensed() {
        return checkLicensed(false);
    }

    /**
     * Validate software license
     * @param promptIfInvalid Prompt user if license is invalid
     * @return <code>true</code> if a valid license is installed on the system
     */
    public boolean checkLicensed(boolean promptIfInvalid) {
        if (license.isValid()) {
            return true;
        }
        if (promptIfInvalid) {
            return promptLicense().isValid();
        }
        return false;
    }

    /**
     * Show modal license dialog
     * @return the current license after the dialog
     */
    public License promptLicense() {
        Component parent = getParentComponent();
        if (parent != null) {
            // Refreshes the look and feel of the parent's component tree before the modal dialog
            // opens.
            SwingUtilities.updateComponentTreeUI(parent);
        }
        LicenseDialog d = new LicenseDialog(null,
                                            parent, getLicenseFile().getAbsolutePath(),
                                            product);
        License l = d.showDialog(license);
        // A null result leaves the current license in place.
        if (l != null) {
            setLicense(l);
            // The new license stays in effect even if saving fails; the user is only warned.
            if (!saveLicense()) {
                // error saving license
                JOptionPane.showMessageDialog(null,
                                              MultiLineLabel.createLabel(bundle.
                        getString("LicenseAgent.error.write.msg")),
                                              bundle.
                        getString("LicenseAgent.error.title"),
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
        return license;
    }

    /**
     * Remove a listener from the listener list
     * @param l listener to be removed
     */
    public void removeListener(LicenseListener l) {
        listeners.remove(LicenseManager.listenerClass != null ? LicenseManager.listenerClass : (
                         LicenseManager.listenerClass = loadClass(
                         LicenseListener.class.getName())), l);
    }

    /**
     * Save the current license to the license file
     * @return <code>true</code> if the license was saved or no file is used
     */
    protected boolean saveLicense() {
        if (!enforceFile) {
            return true;
        }

        File licenseFile = getLicenseFile();

        try {
            OutputStream out = new FileOutputStream(licenseFile);
            try {
                if (CacheFiles.isMacOs()) {
                    // Setting the Mac file type is best effort and never blocks the save.
                    MRJFileUtils.setFileType(licenseFile, new MRJOSType("lic "));
                }
            } catch (Throwable t) {
            }
            License.save(license, out);
            out.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Set the license without prompting the user
     * @param lic valid <code>License</code>
     */
    public void setLicense(License lic) {
        if (lic == null) {
            throw new IllegalArgumentException("License cannot be null");
        }
        license = lic;
        // Listeners are notified on the calling thread, before setLicense returns.
        fireLicenseChanged();
    }
}
