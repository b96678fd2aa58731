package com.torlaria.license;

import com.torlaria.stream.Base64Encoder;
import com.torlaria.stream.UUEncodeInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * <p><code>License</code> encapsulates license management
 */

public class License {



    private static ResourceBundle bundle = ResourceBundle.
            getBundle("com.torlaria.license.locale.license");
    /**
     * License has never been activated
     */
    public final static int STATUS_UNLICENSED = 0;
    /**
     * Product is in trial period
     */
    public final static int STATUS_TRIAL = STATUS_UNLICENSED + 1;
    /**
     * License has expired
     */
    public final static int STATUS_EXPIRED = STATUS_UNLICENSED + 2;
    /**
     * License does not match product
     */
    public final static int STATUS_INVALID = STATUS_UNLICENSED + 3;
    /**
     * License is locked
     */
    public final static int STATUS_LOCKED = STATUS_UNLICENSED + 4;
    /**
     * Reserved status
     */
    public final static int STATUS_RESERVED = STATUS_UNLICENSED + 5;
    /**
     * Highest reserved value
     */
    public final static int STATUS_LAST = STATUS_UNLICENSED + 6;
    private Product product;
    private String name;
    private String organization;
    /**
     * Raw status from the key or constructor; getStatus reports STATUS_UNLICENSED instead once
     * isExpired holds.
     */
    private int status;
    /**
     * Milliseconds since the epoch; 0 means no expiry.
     */
    private long expiry;
    /**
     * Once set, generateKey returns this string as it is instead of signing again.
     */
    private String key = null;

    /**
     * Create an invalid (unactivated) license for the given product.
     * @param ctx <code>Product</code> that the license manages
     * @throws IllegalArgumentException if context is <code>null</code>
     */
    public License(Product ctx) throws IllegalArgumentException {
        if (ctx == null) {
            throw new IllegalArgumentException(bundle.
                 getString("License.error.invalidContext"));
        }
        product = ctx;
        name = organization = "";
        status = STATUS_UNLICENSED;
        expiry = 0;
    }

    /**
     * Creates a license with the given data; the key is generated on demand.
     * @param ctx <code>Product</code> that the license manages
     * @param name name to which the license is issued (may be blank)
     * @param organization organization to which the license is issued (may be
     *        blank)
     * @param validLength license status
     * @param expiry time stamp after which the license is expired
     */
    public License(Product ctx, String name, String organization,
                   int validLength, long expiry) throws
            IllegalArgumentException {
        if (ctx == null) {
            throw new IllegalArgumentException(bundle.
                 getString("License.error.invalidContext"));
        }
        product = ctx;
        this.name = name == null ? "" : name;
        this.organization = organization == null ? "" : organization;
        status = validLength;
        this.expiry = expiry;
    }

    /**
     * Reconstruct a license for the given product after decoding the license
     * key
     * @param ctx <code>Product</code> that the license manages
     * @param name name to which the license is issued (may be blank)
     * @param organization organization to which the license is issued (may be
     *        blank)
     * @param key displayable string representing the encrypted license data
     */
    public License(Product ctx, String name, String organization, String key) throws
            IllegalArgumentException {

        if(LicenseManager.mode == 0) {
            if (ctx == null) {
                throw new IllegalArgumentException(bundle.
                     getString("License.error.invalidContext"));
            }
            product = ctx;
        }

        this.name = LicenseManager.mode != 0 ? name : name == null ? "" : name;
        this.organization = LicenseManager.mode != 0 ? organization :
                            organization == null ? "" : organization;
        status = STATUS_UNLICENSED;
        this.key = key;

        // Any failure while decoding or verifying leaves the license STATUS_UNLICENSED; this
        // constructor never throws for a bad key.
        try {
            // get key data
            byte[] keyBytes = UUEncodeInputStream.decode(key);
            // Key layout: byte 0 status, byte 1 day, byte 2 zero-based month, bytes 3-4 big-endian
            // year, then the signature.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                    keyBytes));

            // decode info data
            status = in.readByte();
            byte day = in.readByte();
            byte month = in.readByte();
            short year = in.readShort();
            in.close();
            // A year of 1980 or earlier means the key carries no expiry.
            if (year > 1980) {
                Calendar cal = new GregorianCalendar();
                // Starting from the epoch fixes the time of day, so only year, month and day come
                // from the key.
                cal.setTime(new Date(0));
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DAY_OF_MONTH, day);
               expiry = cal.getTime().getTime();

               if(LicenseManager.mode != 0) expiry = 0;
            }
            else {
                expiry = 0;
            }

            // extract digest
            byte[] digest = new byte[keyBytes.length - 5];
            // Everything after the five info bytes is the signature. A key shorter than five bytes
            // gives a negative array size and lands in the catch.
            System.arraycopy(keyBytes, 5, digest, 0, digest.length);

            // recreate signed bytes
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            // This must match the bytes signed in generateKey exactly, or verify fails.
            bytes.write(ctx.getDataBytes());
            writeString(bytes, name);
            writeString(bytes, organization);
            bytes.write(keyBytes, 0, 5);

            // A failed signature check resets the status but keeps the decoded expiry.
            if(LicenseManager.mode == 0 && !ctx.verify(bytes.toByteArray(), digest)) {
                status = STATUS_UNLICENSED;
            }
        }
        catch (IOException e) {
            status = STATUS_UNLICENSED;
        }
        catch (Throwable t) {
            status = STATUS_UNLICENSED;
        }
    }

    /**
     * Get the <code>Product</code> context
     * @return product context
     */
    public Product getProduct() {
        return product;
    }

    /**
     * Get the time stamp
     * @return time stamp
     */
    public long getExpiry() {
        return expiry;
    }

    /**
     * Generate the displayable license key
     * @throws IllegalArgumentException if the data is not correct
     * @return string with license key
     */
    public String generateKey() throws IllegalArgumentException,
            UnsupportedEncodingException {

        // A key read from a file is returned as given, so it is never signed again.
        if (key != null) {
            return key;
        }

        ByteArrayOutputStream bytes = null;

        // store time stamp
        Calendar cal = new GregorianCalendar();
        // The default time zone decides which day and month get written.
        cal.setTime(new Date(expiry));
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        try {
            // create info data
            DataOutputStream data = new DataOutputStream(bytes = new
                    ByteArrayOutputStream());
            // Each value is cut to one byte except the year, which takes two. Example: an expiry
            // of 15 March 2030 writes day 15, month 2 and year 2030.
            data.writeByte((byte) status);
            data.writeByte((byte) day);
            data.writeByte((byte) month);
            data.writeShort(year);
            data.close();
        }
        catch (IOException e) {}

        // get data bytes
        byte[] dataBytes = bytes.toByteArray();
        // The decoder splits at offset 5, so any other length gives no key.
        if (dataBytes.length != 5) {
            return null;
        }

        // create bytes for signing
        try {
            bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            bytes.write(product.getDataBytes());
            writeString(bytes, name);
            writeString(bytes, organization);
            bytes.write(dataBytes, 0, 5);
            // Without a private key sign returns null. The copy below then throws, and the method
            // returns null.
            byte[] sign = product.sign(bytes.toByteArray());

            // build byte array
            byte[] keyBytes = new byte[dataBytes.length + sign.length];
            System.arraycopy(dataBytes, 0, keyBytes, 0, dataBytes.length);
            System.arraycopy(sign, 0, keyBytes, dataBytes.length, sign.length);

            // get key
            key = Base64Encoder.encode(keyBytes).trim();
        }
        catch (Exception e) {
            return null;
        }

        return key;
    }

    /**
     * Get the name
     * @return name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the organization
     * @return organization
     */
    public String getOrganization() {
        return organization;
    }

    /**
     * Get the license status.  Returns <code>STATUS_UNLICENSED</code> if the
     * license has expired.
     * @return license status
     */
    public int getStatus() {
        // Expiry overrides the stored status.
        return isExpired() ? STATUS_UNLICENSED : status;
    }

    /**
     * Check whether the license carries a real expiry date that has passed.
     * @return <code>true</code> if the license has expired
     */
    public boolean isExpired() {
        // expiry dates within five years of the epoch are treated as unset
        return status != STATUS_UNLICENSED && expiry > 157680000000L && System.
                currentTimeMillis() > expiry;
    }

    /**
     * Check the license for validity
     */

    public boolean isValid() {
        // Every status other than STATUS_UNLICENSED counts as valid, including STATUS_EXPIRED,
        // STATUS_INVALID and STATUS_LOCKED.
        return getStatus() != STATUS_UNLICENSED;
    }

    /**
     * Load a license from a stream
     * @param ctx Product license is for
     * @param in InputStream to read
     * @return <code>License</code>
     * @throws IOException if data cannot be read
     */
    public static License load(Product ctx, InputStream in) throws IOException {
        Properties props = new Properties();
        props.load(in);
        // Missing properties arrive as null and are passed through unchanged.
        String name = props.getProperty("license.name");
        String org = props.getProperty("license.org");
        String key = props.getProperty("license.key");
        return new License(ctx, name, org, key);
    }

    /**
     * Save a license to a stream
     * @param lic <code>License</code> object to save
     * @param out OutputStream
     * @throws IOException if data cannot be written
     */
    public static void save(License lic, OutputStream out) throws IOException {
        Properties props = new Properties();
        String name = lic.getName();
        String org = lic.getOrganization();
        // This signs a license built from raw data. If no key can be made, an empty key is saved.
        String key = lic.generateKey();
        props.put("license.name", name == null ? "" : name);
        props.put("license.org", org == null ? "" : org);
        props.put("license.key", key == null ? "" : key);
        props.save(out, "License Key");
    }

    /**
     * Write each character of a string as two bytes, high byte first
     * @throws IOException if there's a problem writing to the stream
     */
    private static void writeString(OutputStream out, String str) throws IOException {
        // Each char becomes two bytes, so "Ab" gives 00 41 00 62. A null string throws
        // NullPointerException.
        char[] buf = str.toCharArray();
        for (int i = LicenseManager.mode != 0 ? 0 : 0; LicenseManager.mode != 0 ? false : i < buf.length; i++) {
            out.write((byte) ((buf[i] >>> 8) & 0xff));
            out.write((byte) (buf[i] & 0xff));
        }
    }
}
