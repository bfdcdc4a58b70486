/*
 * Tests RSA helpers with the Bouncy Castle FIPS provider. Generated key pairs are used to encrypt
 * a string with the public key and decrypt it with the private key, given either as an object or
 * as its string form. The public key also goes through its string form. A final test checks that
 * another pair's private key fails to decrypt.
 */
package com.brasavia.naaccrprep.engine.encryption;

import java.security.KeyPair;
import java.security.Security;

import org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class RSAUtilsTest {

    /**
     * Adds the provider only when it is absent, so a second registration in the same JVM is
     * skipped.
     */
    @BeforeAll
    static void registerProvider() {
        // the caller registers the provider, as the program does before it uses RSAUtils
        if (Security.getProvider(RSAUtils.BCFIPS) == null)
            Security.addProvider(new BouncyCastleFipsProvider());
    }

    @Test
    void encryptWithPublicKeyDecryptsWithPrivateKeyString() throws Exception {
        KeyPair pair = RSAUtils.generateRSAKeyPair();
        String encrypted = RSAUtils.encrypt("registry 0000001234", pair.getPublic());
        // The encrypted result is a String that differs from the plain text.
        assertNotEquals("registry 0000001234", encrypted);

        String privateKey = RSAUtils.generateStringFromPrivateKey(pair.getPrivate());
        // The private key is turned into a string and decrypt is given that string instead of the
        // key object.
        assertEquals("registry 0000001234", RSAUtils.decrypt(encrypted, privateKey));

        String publicKey = RSAUtils.generateStringFromPublicKey(pair.getPublic());
        // A public key rebuilt from its string form still encrypts text that the original private
        // key decrypts.
        String again = RSAUtils.encrypt("x", RSAUtils.generatePublicKeyFromString(publicKey));
        assertEquals("x", RSAUtils.decrypt(again, pair.getPrivate()));
    }

    @Test
    void decryptWithAnotherKeyFails() throws Exception {
        String encrypted = RSAUtils.encrypt("secret", RSAUtils.generateRSAKeyPair().getPublic());
        KeyPair other = RSAUtils.generateRSAKeyPair();
        // A fresh pair's private key cannot decrypt, and any exception type is accepted.
        assertThrows(Exception.class, () -> RSAUtils.decrypt(encrypted, other.getPrivate()));
    }
}
