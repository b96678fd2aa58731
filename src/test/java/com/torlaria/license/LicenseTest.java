/*
 * Checks that a License key verifies only for the product, name, organisation and data it was made
 * for. It also checks that keys expire, that a public key whose class was renamed is still read,
 * and that licences round-trip through LicensePane and a key file. One TestContext, made once for
 * the class, provides the signing and verifying products.
 */
package com.torlaria.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlaria.crypto.ElGamalPublicKey;
import com.torlaria.stream.Base64Encoder;
import com.torlaria.stream.UUEncodeInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.GregorianCalendar;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseTest {
    @ClassRule public static TemporaryFolder tmp = new TemporaryFolder();

    private static TestContext context;
    private static Product signer;
    private static Product verifier;

    @BeforeClass
    public static void makeContext() throws Exception {
        context = new TestContext(tmp.getRoot());
        signer = context.signer();
        verifier = context.verifier();
    }

    private static String key(int type, long expiry) throws Exception {
        // Every key uses the same name and organisation. An expiry of 0 gives a key with no
        // expiry, as the tests that use it show.
        return new License(signer, "ANN LEE", "ACME", type, expiry).generateKey();
    }

    @Test
    public void keyVerifiesOnlyForItsProductNameOrganisationAndData() throws Exception {
        String key = key(3, 0);
        assertEquals(3, new License(verifier, "ANN LEE", "ACME", key).getStatus());
        assertFalse(new License(verifier, "ANN LEA", "ACME", key).isValid());
        assertFalse(new License(verifier, "ANN LEE", "", key).isValid());
        // The same key material under version 2.1 makes the key fail.
        Product otherVersion = new Product(TestContext.APP, "2.1", Base64Encoder.encode(context.publicKey));
        assertFalse(new License(otherVersion, "ANN LEE", "ACME", key).isValid());

        byte[] raised = UUEncodeInputStream.decode(key);
        // Setting the first decoded byte to 5 leaves a key that no longer verifies, so the status
        // is 0.
        raised[0] = 5;
        assertEquals(0, new License(verifier, "ANN LEE", "ACME", Base64Encoder.encode(raised)).getStatus());
        assertEquals(0, new License(verifier, "ANN LEE", "ACME", "not a key").getStatus());
    }

    @Test
    public void licenceIsUnlicensedOnceExpired() throws Exception {
        // An expiry in 2001 lies in the past, giving status 0 and an invalid licence; an expiry
        // 400 days ahead gives status 5.
        long past = new GregorianCalendar(2001, 0, 1).getTimeInMillis();
        License expired = new License(verifier, "ANN LEE", "ACME", key(5, past));
        assertTrue(expired.isExpired());
        assertEquals(0, expired.getStatus());
        assertFalse(expired.isValid());

        long future = System.currentTimeMillis() + 400L * 24 * 3600 * 1000;
        assertEquals(5, new License(verifier, "ANN LEE", "ACME", key(5, future)).getStatus());
    }

    @Test
    public void publicKeyNamingItsClassInAnotherPackageIsReadAsTheCryptoClass() throws Exception {
        String name = ElGamalPublicKey.class.getName();
        byte[] bytes = context.publicKey.clone();
        // ISO-8859-1 maps each byte to one char, so a char index in text is also a byte index in
        // bytes.
        String text = new String(bytes, "ISO-8859-1");
        // change the last letter of the package name in the stream
        bytes[text.indexOf(name) + name.lastIndexOf('.') - 1] = 'x';
        assertFalse(new String(bytes, "ISO-8859-1").contains(name));

        Product moved = new Product(TestContext.APP, TestContext.VER, Base64Encoder.encode(bytes));
        assertTrue(new License(moved, "ANN LEE", "ACME", key(3, 0)).isValid());
        try {
            // A Base64 string that holds no serialized key is refused with
            // IllegalArgumentException.
            new Product(TestContext.APP, TestContext.VER, "bm90IGEga2V5");
            throw new AssertionError("a string that holds no key was read");
        }
        catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void paneUpperCasesAndPadsWhatIsTyped() throws Exception {
        LicensePane pane = new LicensePane(verifier);
        // A lowercase name and organisation and a key stripped of its = padding still verify once
        // the pane has built the licence.
        pane.setLicense(new License(verifier, "ann lee", "acme", key(3, 0).replace("=", "")));
        assertEquals(3, pane.buildLicense().getStatus());
    }

    @Test
    public void savedLicenceLoadsBackFromItsKeyFile() throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The licence is saved to an in-memory stream and loaded back with its name and status
        // kept.
        License.save(new License(verifier, "ANN LEE", "ACME", key(3, 0)), file);
        License loaded = License.load(verifier, new ByteArrayInputStream(file.toByteArray()));
        assertEquals("ANN LEE", loaded.getName());
        assertEquals(3, loaded.getStatus());
    }
}
