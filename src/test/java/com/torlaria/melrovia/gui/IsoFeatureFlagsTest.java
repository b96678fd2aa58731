/*
 * Checks which feature numbers IsoFeatureFlags.isSupported grants to a License. An unlicensed
 * License comes from a LicenseManager built with false. Licences of types 3, 5 and 7 are built
 * directly from a Product, and each type grants a different set of features.
 */
package com.torlaria.melrovia.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torlaria.license.License;
import com.torlaria.license.Product;

import org.junit.Test;

public class IsoFeatureFlagsTest {
    @Test
    public void unlicensedUserHasTheFeaturesOfRowZeroOnly() {
        // a manager that reads no key file, as on a first start
        License unlicensed = new LicenseManager(false).getLicense();
        assertFalse(unlicensed.isValid());
        // Walks every int from FEATURE_0 through FEATURE_10. Only those up to FEATURE_8 must be
        // granted, and the message carries the feature number that fails.
        for (int f = IsoFeatureFlags.FEATURE_0; f <= IsoFeatureFlags.FEATURE_10; f++) {
            assertEquals("feature " + f, f <= IsoFeatureFlags.FEATURE_8, IsoFeatureFlags.isSupported(f, unlicensed));
        }
    }

    @Test
    public void featuresFollowTheLicenceType() throws Exception {
        Product product = new Product("Test", "1.0");
        // Holder, organisation and product stay the same and only the fourth argument changes, so
        // each pair of asserts shows what that type alone grants: type 3 has FEATURE_9 but not
        // FEATURE_0.
        License standard = new License(product, "ANN LEE", "ACME", 3, 0);
        License professional = new License(product, "ANN LEE", "ACME", 5, 0);
        License personal = new License(product, "ANN LEE", "ACME", 7, 0);

        assertTrue(IsoFeatureFlags.isSupported(IsoFeatureFlags.FEATURE_9, standard));
        assertFalse(IsoFeatureFlags.isSupported(IsoFeatureFlags.FEATURE_0, standard));
        assertTrue(IsoFeatureFlags.isSupported(IsoFeatureFlags.FEATURE_0, professional));
        assertFalse(IsoFeatureFlags.isSupported(IsoFeatureFlags.FEATURE_6, professional));
        assertTrue(IsoFeatureFlags.isSupported(IsoFeatureFlags.FEATURE_10, personal));
        assertFalse(IsoFeatureFlags.isSupported(IsoFeatureFlags.FEATURE_9, personal));
    }
}
