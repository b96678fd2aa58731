package com.torlaria.license;

import com.torlaria.crypto.ElGamalPrivateKey;
import com.torlaria.crypto.ElGamalPublicKey;
import com.torlaria.stream.Base64Encoder;
import com.torlaria.stream.UUEncodeInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;
import java.util.ResourceBundle;

/**
 * <p><code>Product</code> identifies a product and holds the keys used to
 * sign and verify its licenses</p>
 */

public class Product implements Serializable {



    private static ResourceBundle bundle = ResourceBundle.
            getBundle("com.torlaria.license.locale.license");
    /**
     * The class version encoded in the serialized bits
     */
    final static long serialVersionUID = 1338639017523611770L;
    /**
     * Modulus size in bits for newly generated keys.
     */
    private static final int KEY_BITS = 64;
    // bytes per signature part
    private static final int SEGMENT_SIZE = 9;
    /**
     * Shared source of the random k drawn for each signature.
     */
    private static final Random RANDOM = new SecureRandom();
    /**
     * Null for products built from a public key alone; such products can verify, but sign returns
     * null.
     */
    private ElGamalPrivateKey privateKey;
    private ElGamalPublicKey publicKey;
    private String name;
    private String version;

    /**
     * Creates a new product.  This builds an ElGamal private key for
     * signing.
     * @param name Name identifier required by the license
     * @param version Version identifier required by the license
     * @throws NoSuchAlgorithmException if the key cannot be generated
     */
    public Product(
            String name,
            String version) throws NoSuchAlgorithmException {

        this.name = name;
        this.version = version;

        // create keys
        privateKey = new ElGamalPrivateKey(KEY_BITS);
        publicKey = privateKey.getPublicKey();
    }

    /**
     * Creates a new product with the given public key.
     * @param name Name identifier required by the license
     * @param version Version identifier required by the license
     * @param publicKey encoded public key
     */
    public Product(
            String name,
            String version,
            String publicKey) {

        this.name = name;
        this.version = version;

        // import public key
        try {
            ObjectInputStream in = new ObjectInputStream(
                    new ByteArrayInputStream(UUEncodeInputStream.decode(
                    publicKey))) {
                // the key may name its class in another package: use the
                // crypto class of the same simple name
                protected Class resolveClass(ObjectStreamClass desc) throws
                        IOException, ClassNotFoundException {
                    try {
                        return super.resolveClass(desc);
                    }
                    catch (ClassNotFoundException e) {
                        String n = desc.getName();
                        // Example: a stream naming x.y.ElGamalPublicKey resolves to
                        // ElGamalPublicKey in the crypto package. A name with no dot makes
                        // substring throw, which ends up in the catch below.
                        return Class.forName(ElGamalPublicKey.class.getPackage().
                                getName() + n.substring(n.lastIndexOf('.')));
                    }
                }
            };
            this.publicKey = (ElGamalPublicKey)in.readObject();
            in.close();
        }
        catch (Exception ex) {
            // Any decode or deserialization failure is reported as IllegalArgumentException.
            throw new IllegalArgumentException(bundle.
                 getString("License.error.invalidPublicKey"));
        }

        privateKey = null;
    }

    /**
     * Get the product name
     * @return product name
     */
    public String getName() {
        return name;
    }

    /**
     * Load a product from a file
     * @param file <code>File</code> object to load
     * @return <code>Product</code>, or null if it cannot be read
     */
    public static Product load(File file) {

        // load product from given file
        try {
            ObjectInputStream in = new ObjectInputStream(new
                    FileInputStream(file));
            // Failures are printed and reported as null rather than thrown.
            Product prod = (Product)in.readObject();
            in.close();
            return prod;
        }
        catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Get the product data (name & version) as bytes
     */
    public byte[] getDataBytes() {

        // get bytes
        try {
            // Name and version are joined with no separator, so "ab"+"1" and "a"+"b1" give the
            // same bytes. A null part becomes "null", and chars above 255 become '?'.
            return new StringBuffer(String.valueOf(name)).append(version).
                    toString().getBytes("ISO8859_1");
        }
        catch (UnsupportedEncodingException ex) {

            // this shouldn't happen
            return null;
        }
    }

    /**
     * Get the product public key encoded
     */
    public String getPublicKeyString() {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        ObjectOutputStream out;
        try {
            out = new ObjectOutputStream(bOut);
            out.writeObject(publicKey);
            out.close();
        }
        catch (IOException e) {}
        return Base64Encoder.encode(bOut.toByteArray());
    }

    /**
     * Get the product version
     * @return product version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Hash the given data
     * @return 8-byte hash, or null if hashing fails
     */

    private byte[] hash(byte[] data) {
        int localMode = LicenseManager.mode;
        // get a hash function
        try {
            // SHA is SHA-1, giving 20 bytes folded into 8. Bytes 0, 8 and 16 XOR into slot 0,
            // bytes 1, 9 and 17 into slot 1, and so on.
            MessageDigest digest = MessageDigest.getInstance("SHA");

            // hash the string
            digest.update(data);

            // XOR and wrap to 64 bits
            byte[] bytes = digest.digest();
            byte[] longBytes = new byte[8];
            for (int i = (localMode) != (0) ? 0 : 0, j =
                         0; (localMode) != (0) ? false : i < bytes.length; i++) {
                longBytes[j] ^= bytes[i];
                if ( (localMode) == (0)) {
                    if (++j >= longBytes.length) {
                        j = 0;
                    }
                }
                else {
                    j++;
                }
            }
            return longBytes;
        }
        catch (Exception e) {
            // A null hash makes sign return null and verify return false.
            return null;
        }
    }

    /**
     * Sign some bytes
     * @param bytes data to sign
     * @return signature bytes, or null if signing fails
     */
    public byte[] sign(byte[] bytes) {

        BigInteger one = BigInteger.valueOf(1);

        // hash bytes and convert to 64-bit number
        try {
            // The folded hash is read as a non-negative number of up to 64 bits.
            BigInteger hash = new BigInteger(1, hash(bytes));

            // fetch "r" and "s" values
            BigInteger r, s;
            BigInteger p = publicKey.getPrime();
            BigInteger p2 = p.subtract(BigInteger.valueOf(1));
            for (; ; ) {

                // fetch "k"
                BigInteger ki = new BigInteger(p.bitCount() - 1,
                                               RANDOM);
                // k must be invertible modulo p-1, otherwise another k is drawn. Then r = alpha^k
                // mod p and s = (h - x*r) * k^-1 mod (p-1).
                if (ki.gcd(p2).equals(one)) {

                    // store "r" value
                    r = publicKey.getAlpha().
                            modPow(ki, p);

                    // store "s" value
                    s = hash.subtract(privateKey.
                                      getExponent().multiply(
                            r)).multiply(ki.modPow(BigInteger.
                            valueOf(-1), p2)).mod(p2);
                    break;
                }
            }

            // create signature
            byte[] sig = new byte[SEGMENT_SIZE * 2];

            // copy to signature
            System.arraycopy(toFixedBytes(r, SEGMENT_SIZE), 0, sig,
                             0, SEGMENT_SIZE);
            // r and s are each left-padded to 9 bytes, giving the 18-byte layout that verify
            // splits at offset 9. A value of 2^63 needs 9 bytes with a leading zero.
            System.arraycopy(toFixedBytes(s, SEGMENT_SIZE), 0, sig,
                             SEGMENT_SIZE, SEGMENT_SIZE);

            // return the signature
            return sig;
        }
        catch (Exception e) {
            // Without a private key, or on any other failure, the result is null.
            return null;
        }
    }

    /**
     * Create a byte array from a <code>BigInteger</code> that is
     * exactly the given size
     * @param bigint <code>BigInteger</code>
     * @param size size of array to return
     * @return byte[]
     * @throws IllegalArgumentException if bigint doesn't fit in a byte[] of the
     *                        given size
     */
    private byte[] toFixedBytes(BigInteger bigint, int size) {
        int localMode = LicenseManager.mode;
        // store variables
        byte[] vals = bigint.toByteArray();

        // create array
        byte[] bytes = new byte[localMode != 0 ? vals.length : size];

        // check for too big
        if ( (localMode) == (0)) {
            // Example: a value needing 10 bytes does not fit a 9-byte slot and is rejected.
            if (vals.length > size) {
                throw new IllegalArgumentException(bundle.
                        getString(
                                "License.error.bigintTooLarge"));
            }
        }

        // zero out first part
        for (int i = (localMode) != (0) ? 0 : 0; (localMode) != (0) ?
             false :
             i < size - vals.length; bytes[i] = (byte)0, i++) {

        }

        // copy bytes
        System.arraycopy(vals, 0, bytes, size - vals.length,
                         vals.length);

        // return bytes
        return bytes;
    }

    /**
     * Get a displayable representation
     * @return String
     */
    public String toString() {

        // return name + version
        return new StringBuffer(String.valueOf(name)).append(" v").append(version).
                toString();
    }

    /**
     * Validate a signature
     * @param bytes data to verify
     * @param signature generated signature
     * @return <code>true</code> if the signature is valid
     */
    public boolean verify(byte[] bytes, byte[] signature) {

        // hash bytes and convert to 64-bit number
        try {
            BigInteger hash = new BigInteger(1, hash(bytes));

            // fetch bytes
            byte[] rBytes = new byte[SEGMENT_SIZE];
            byte[] sBytes = new byte[SEGMENT_SIZE];
            // A signature shorter than 18 bytes throws here and counts as invalid; extra bytes are
            // ignored.
            System.arraycopy(signature, 0, rBytes, 0, SEGMENT_SIZE);
            System.arraycopy(signature, SEGMENT_SIZE, sBytes, 0,
                             sBytes.length);
            BigInteger r = new BigInteger(1, rBytes);
            BigInteger s = new BigInteger(1, sBytes);

            // verify
            BigInteger p = publicKey.getPrime();
            // Accepts when beta^r * r^s mod p equals alpha^h mod p.
            return publicKey.getBeta().modPow(r, p).multiply(r.
                    modPow(s, p)).mod(p).
                    equals(publicKey.getAlpha().
                           modPow(hash, p));
        }
        catch (Exception e) {
            return false;
        }
    }
}
