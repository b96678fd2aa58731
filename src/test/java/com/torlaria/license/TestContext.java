package com.torlaria.license;

import com.torlaria.crypto.ElGamalPrivateKey;
import com.torlaria.crypto.ElGamalPublicKey;
import com.torlaria.crypto.KeyGenerator;
import com.torlaria.stream.Base64Encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;

/**
 * A licence context of the test's own: a KeyGenerator key pair written as the Product file that
 * LicenseEngine reads, and its public key as the serialized bytes a program embeds.
 */
class TestContext {
    static final String APP = "TestApp";
    static final String VER = "2.0";

    final File file;
    final byte[] publicKey;

    TestContext(File dir) throws Exception {
        String prefix = new File(dir, "key").getPath();
        KeyGenerator.main(new String[] { "64", prefix });
        // These raw serialized bytes are what verifier encodes as a program's embedded key string.
        publicKey = Files.readAllBytes(new File(prefix + "_public.ser").toPath());
        final ElGamalPrivateKey priv;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(prefix + "_private.ser"))) {
            priv = (ElGamalPrivateKey) in.readObject();
        }
        // a Product written with the generated keys in place of the ones it made itself
        file = new File(dir, "context.ser");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file)) {
            {
                // ObjectOutputStream calls replaceObject only after this is enabled; it is
                // protected, so it is called from the subclass.
                enableReplaceObject(true);
            }

            protected Object replaceObject(Object o) {
                // Every private key in the Product is written as the generated one, and every
                // public key as its matching public key, so signer and verifier share one pair.
                return o instanceof ElGamalPrivateKey ? priv : o instanceof ElGamalPublicKey ? priv.getPublicKey() : o;
            }
        }) {
            out.writeObject(new Product(APP, VER));
        }
    }

    /** The signing product, as LicenseEngine loads it. */
    Product signer() {
        return Product.load(file);
    }

    /** The verifying product, built from the public key string as a program builds its own. */
    Product verifier() {
        return new Product(APP, VER, Base64Encoder.encode(publicKey));
    }
}
