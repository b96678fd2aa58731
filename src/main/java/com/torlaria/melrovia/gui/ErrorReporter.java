package com.torlaria.melrovia.gui;

import com.melrovia.ProductInfo;
import com.torlaria.license.License;

import java.awt.Component;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Sends error reports by e-mail, including the license details.
 */
public class ErrorReporter extends com.torlaria.splash.Flags {
    private static final Object lock  = new Object();
    static int patchFlag;
    /**
     * Constructor for ErrorReporter.
     */
    public ErrorReporter() {
        super();
        setToAddress("autobugreport@reports.example");
        setServer(System.getProperty("mail.smtp.host", "mailhost.example"));
        setFromAddress("autobugreport@reports.example");
        setSubject("CDEveryWhere email error report");
    }

    /**
     * Write details.
     *
     * @param out PrintWriter
     * @throws IOException
     */
    protected void writeDetails(PrintWriter out) throws IOException {
        // Lines end in CRLF, the line ending mail bodies use, so the report reads the same in any
        // mail client.
        out.print("Application: " + ProductInfo.instance.getName() + "\r\n");
        out.print("\r\nLicense\r\n-------\r\n");
        out.print("Shareware?: " + LicenseManager.getInstance().isShareware() + "\r\n");

        License l = LicenseManager.getInstance().getLicense();
        out.print("Valid     : ");
        // With no license or an invalid one, only "no" is written and the name, organization, key
        // and expiry lines are left out.
        if (l == null || !l.isValid()) {
            out.print("no\r\n");
            return;
        }
        out.print("yes\r\n");
        out.print("Name      : " + l.getName() + "\r\n");
        out.print("Org       : " + l.getOrganization() + "\r\n");
        out.print("Key       : " + l.generateKey() + "\r\n");
        // getExpiry is treated as milliseconds since the epoch, which is what the Date constructor
        // takes.
        out.print("Expires   : " + new Date(l.getExpiry()) + "\r\n");
    }

    /**
     * Method reportError.
     *
     * @param c Component
     * @param t Throwable
     */
    public void reportError(Component c, Throwable t) {
        // reportError always ends the process after reporting; call reportErrorAndExit with false
        // to keep running.
        reportErrorAndExit(c, t, true);
    }

    /**
     * Method reportErrorAndExit.
     *
     * @param c           Component
     * @param t           Throwable
     * @param systemExit boolean
     */
    public void reportErrorAndExit(Component c, Throwable t, boolean systemExit) {
        // The shared static lock keeps reports from different instances and threads from
        // interleaving, and makes a second report wait until the first has finished or exited.
        synchronized (lock) {
            // take some steps to show the developers the exception
            if (t != null && !(t instanceof ThreadDeath)) {
                t.printStackTrace();
            }
            super.reportError(c, t);
            if (systemExit) {
                // Exit status 64 marks an exit caused by an error report.
                System.exit(64);
            }
        }
    }

    /**
     * Method main tests the ErrorReporter class
     *
     * @param args String[]
     */
    public static void main(String[] args) {
        ErrorReporter r = new ErrorReporter();
        IllegalArgumentException e = new IllegalArgumentException("Test error");
        r.reportError(null, e);
    }

}
