/*
 * Command-line tool that makes product contexts and license keys and checks keys against them.
 * main turns each argument into a key/value pair, runs the first command it finds among context,
 * license, verify and loopback, and then exits. The context command saves a serialized Product to
 * a file. The other commands read that file back to build License objects. Names and organizations
 * are always trimmed and upper-cased before a License is built, so keys made here match what the
 * dialog's upper-casing fields produce.
 */
package com.torlaria.license;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Properties;

/**
 * This is a command-line application.
 * It creates license contexts and license keys, or verifies keys.
 */
public class LicenseEngine {
    /**
     * Loaded once by the constructor and null if loading failed; createLicense and verifyLicense
     * both check for null before use.
     */
    private Product context;

    public LicenseEngine(String file) {
        super();
        // Any Throwable is printed and swallowed, so a bad file leaves a usable engine whose
        // context is null instead of failing construction.
        try {
            context = Product.load(new File(file));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void printUsage() {
        System.err.println("Usage: LicenseEngine <command> [args...]");
        System.err.println("    context app=<app name> ver=<version> file=< file>");
        System.err.println("    license file=<context file> name=<name> org=<org> type=<int> date=<M/d/yy>");
        System.err.println("    verify file=<context file> name=<name> org=<org> key=<key>");
        System.err.println("    loopback file=<context file> name=<name> org=<org> type=<int> date=<M/d/yy>");
    }

    public License createLicense(String name, String org, int type, long expiry) {
        try {
            if (context == null) {
                System.err.println("Context not loaded!");
                return null;
            }
            // A null name or org throws here and is caught below, so the caller gets null rather
            // than an exception.
            return new License(context, name.trim().toUpperCase(), org.trim().toUpperCase(), type, expiry);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Exits with status 2 if the Product can't be built or written.
     */
    private static void createContext(String app, String ver, String file) {
        Product context = null;

        try {
            context = new Product(app, ver);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(2);
        }

        // write it out for later use
        try {
            ObjectOutputStream data = new ObjectOutputStream(new FileOutputStream(file));
            data.writeObject(context);
            data.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(2);
        }

        System.out.println("License context created for " + app + " " + ver);
        System.out.println("Include the following statement in your application to create the");
        System.out.println("context:");
        System.out.println();
        System.out.println("    LicenseContext licenseContext=new LicenseContext(");
        System.out.println("            \"" + app + "\", \"" + ver + "\", ");
        // The public key string is printed so the application can rebuild the same context in code
        // without the file.
        System.out.println("\"" + context.getPublicKeyString() + "\"");
        System.out.println("        );");
    }

    private static License loadLicense(String file, String name, String org, int status, long expiry) {
        Product context = null;

        // read the context object from the file
        context = Product.load(new File(file));
        // A null context ends the process with status 3 instead of building a License with no
        // product.
        if (context == null) {
            System.err.println("Context not found");
            System.exit(3);
        }

        return new License(context, name.trim().toUpperCase(), org.trim().toUpperCase(), status, expiry);
    }

    public static void main(String[] args) throws ParseException, IOException {
        if (0 == args.length) {
            printUsage();
            System.exit(1);
        }
        // Parsing splits only at the first '=', so "key=ab==" gives key "key" and value "ab==",
        // which keeps base64 padding. A bare word such as "license" maps to "", so the command
        // checks below only test for presence.
        Properties opts = new Properties();

        for (int i = 0; i < args.length; i++) {
            int ind = args[i].indexOf("=");

            if (-1 == ind) {
                opts.put(args[i], "");
            }
            else {
                String key = args[i].substring(0, ind);

                // An argument ending in '=', such as "org=", stores an empty value rather than
                // leaving the key out.
                if (ind + 1 >= args[i].length()) {
                    opts.put(key, "");
                }
                else {
                    opts.put(key, args[i].substring(ind + 1));
                }
            }
        }

        // create a context file
        if (opts.containsKey("context")) {
            String app = opts.getProperty("app");
            String ver = opts.getProperty("ver");
            String file = opts.getProperty("file");

            if (null == app || null == ver || null == file) {
                printUsage();
                System.exit(1);
            }
            createContext(app, ver, file);
            System.exit(0);
        }

        // create a license for this context
        if (opts.containsKey("license")) {
            String file = opts.getProperty("file");
            String name = opts.getProperty("name");
            String org = opts.getProperty("org");
            // A missing or non-numeric type makes parseInt throw NumberFormatException. This
            // leaves main before the usage check below.
            int type = Integer.parseInt(opts.getProperty("type"));
            String date = opts.getProperty("date");
            // An expiry of 0 is used when no date is given.
            long expiry = 0;

            if (null != date) {
                // Parsing uses the default locale's SHORT date style, so the accepted text depends
                // on the platform locale.
                DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);

                expiry = df.parse(date).getTime();
            }

            if (null == file) {
                printUsage();
                System.exit(1);
            }
            printLicense(loadLicense(file, name, org, type, expiry));
            System.exit(0);
        }

        // verify a key for the given context
        if (opts.containsKey("verify")) {
            String file = opts.getProperty("file");
            String name = opts.getProperty("name");
            String org = opts.getProperty("org");
            String key = opts.getProperty("key");

            if (null == file || null == key) {
                printUsage();
                System.exit(1);
            }
            verifyKey(file, name, org, key);
            System.exit(0);
        }

        // create and verify licenses repeatedly until input is available
        if (opts.containsKey("loopback")) {
            String file = opts.getProperty("file");
            String name = opts.getProperty("name");
            String org = opts.getProperty("org");
            int type = Integer.parseInt(opts.getProperty("type"));
            String date = opts.getProperty("date");
            long expiry = 0;

            if (null != date) {
                DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);

                expiry = df.parse(date).getTime();
            }

            if (null == file) {
                printUsage();
                System.exit(1);
            }

            // The engine is built once, so the context file is read only once for the whole run.
            LicenseEngine engine = new LicenseEngine(file);
            int count = 0;

            while (true) {
                // Pending input, such as a press of Enter, stops the loop and reports how many
                // licenses were made.
                if (System.in.available() != 0) {
                    System.out.println("Test run " + count + " times");
                    System.exit(0);
                }

                License license = engine.createLicense(name, org, type, expiry);

                count++;

                String key = license.generateKey();

                // Each key is checked by building a new License from the same name, org and key,
                // which tests that a generated key round-trips.
                if (!engine.verifyLicense(name, org, key)) {
                    System.out.println("Failed to create license:");
                    printLicense(license);
                }
            }
        }
    }

    private static void printLicense(License l) {
        try {
            // The key is made before anything is printed, so a failure exits with status 4 and
            // prints no partial output.
            String key = l.generateKey();

            System.out.println("Name: " + l.getName());
            System.out.println("Org: " + l.getOrganization());
            System.out.println("Key: " + key);
            System.out.println();
            System.out.println("Context: " + l.getProduct());
            System.out.println("Type: " + l.getStatus());
            // Expiry is taken as milliseconds since the epoch, so an expiry of 0 prints the epoch
            // itself.
            System.out.println("Expiration Date: " + new Date(l.getExpiry()));
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(4);
        }
    }

    public boolean verifyLicense(String name, String org, String key) {
        try {
            if (context == null) {
                return false;
            }
            else {
                // Builds a License from the key instead of generating one, so validity depends
                // only on the key matching the name, org and context.
                return new License(context, name.trim().toUpperCase(), org.trim().toUpperCase(), key).isValid();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void verifyKey(String file, String name, String org, String key) {
        Product context = null;

        // read the context object from the file
        context = Product.load(new File(file));
        if (context == null) {
            System.err.println("Context not found");
            System.exit(3);
        }

        License l = new License(context, name.trim().toUpperCase(), org.trim().toUpperCase(), key);

        // Prints the details, including a newly generated key, before reporting validity, so the
        // entered key can be compared with it.
        printLicense(l);
        if (!l.isValid()) {
            System.out.println("License key is invalid");
        }
        else {
            System.out.println("License key is valid");
        }
    }
}
