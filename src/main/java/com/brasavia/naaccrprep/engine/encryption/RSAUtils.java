package com.brasavia.naaccrprep.engine.encryption;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * These utilities are used to encrypt/decrypt strings using a RSA key.
 */
public class RSAUtils {

    //  Constants
    public static String RSA = "RSA";
    public static String BCFIPS = "BCFIPS";
    /**
     * OAEP padding with SHA-256 and MGF1. Encryption and decryption must use this same
     * transformation, or decryption fails.
     */
    public static String CIPHER = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    /**
     * decrypt string using a PrivateKey
     *
     * @param text,       encrypted string
     * @param privateKey, RSA Private Key
     * @return String, decrypted string
     */
    public static String decrypt(String text, PrivateKey privateKey) throws Exception {
        // The "BCFIPS" provider must already be registered with the JCA, or getInstance throws.
        Cipher cipher = Cipher.getInstance(CIPHER, BCFIPS);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        // The input must be Base64, as produced by encrypt().
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)));
    }

    /**
     * decrypt string using a Private Key String
     *
     * @param text,             encrypted string
     * @param privateKeyString, String representation of a private RSA key
     * @return String, decrypted string
     */
    public static String decrypt(String text, String privateKeyString) throws Exception {
        // The key string is parsed again on every call.
        return decrypt(text, generatePrivateKeyFromString(privateKeyString));
    }

    /**
     * encrypt string using a RSA public key
     *
     * @param text,      text to be encrypted
     * @param publicKey, RSA key
     * @return String,  encrypted text
     */
    public static String encrypt(String text, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER, BCFIPS);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        // RSA-OAEP encrypts a single block. For a 3072-bit key from generateRSAKeyPair(), the
        // input can be at most 384 - 2*32 - 2 = 318 bytes; longer text makes doFinal throw.
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes()));
    }

    /**
     * encrypt string using a hard code RSA public key
     *
     * @param text, text to be encrypted
     * @return String,  encrypted text
     */
    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER, BCFIPS);
        // PUBLIC_KEY is parsed on every call. The result can only be decrypted with the matching
        // private key.
        cipher.init(Cipher.ENCRYPT_MODE, generatePublicKeyFromString(PUBLIC_KEY));

        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes()));
    }

    /**
     * generate a RSA private key from string
     *
     * @param key, String representation of  a RSA private key
     * @return PrivateKey, RSA private key
     */
    public static PrivateKey generatePrivateKeyFromString(String key) throws Exception {
        // Expects Base64 of a PKCS#8 encoding, the format generateStringFromPrivateKey() returns.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key.getBytes()));

        KeyFactory keyFactory = KeyFactory.getInstance(RSA, BCFIPS);
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * generate a RSA public key from string
     *
     * @param key, String representation of  a RSA public key
     * @return PublicKey, RSA public key
     */
    public static PublicKey generatePublicKeyFromString(String key) throws Exception {
        // Expects Base64 of an X.509 SubjectPublicKeyInfo encoding, the format
        // generateStringFromPublicKey() returns.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.getDecoder().decode(key.getBytes()));

        KeyFactory keyFactory = KeyFactory.getInstance(RSA, BCFIPS);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * generate a RSA public and private key pair
     *
     * @return KeyPair
     */
    public static KeyPair generateRSAKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(RSA, BCFIPS);

        // 3072-bit modulus with public exponent F4 (65537).
        generator.initialize(new RSAKeyGenParameterSpec(3072, RSAKeyGenParameterSpec.F4));
        return generator.generateKeyPair();
    }

    /**
     * generate a RSA private key string
     *
     * @param key, RSA private key
     * @return String, String representation of the RSA private key
     */
    public static String generateStringFromPrivateKey(PrivateKey key) {
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }

    /**
     * generate a RSA public key string
     *
     * @param key, RSA public key
     * @return String, String representation of the RSA public key
     */
    public static String generateStringFromPublicKey(PublicKey key) {
        return Base64.getEncoder().encodeToString(key.getEncoded());
    }

    /**
     * RSA public key.
     */
    public static String PUBLIC_KEY
            = "MIIBojANBgkqhkiG9w0BAQEFAAOCAY8AMIIBigKCAYEA0qYlL43pC7RbFlM4nTVwBnvtMe/L+W5RNgSARFU0BoOe6V3+2FsDuBHamePXD8PsZ3UdRovbR/tASwuwblBF8xZynLJwfP8PdoXLKU+0Vqi29pp/YeEys078zN9EFzXLw1Nt8Xgal5FIzczLV36uDmfvMiqwF8N1uHShdw+wVW0NxaGZmzTvY1MpBHPXbhWXY8xRPX4xGU//sTCjWHFjn24UAIf6A6fX+/Ywvmm05o2nBpHtXGRoxLNHZp2+ZS6fGfjTlPya96QjVqSZ3jNUgk34O2viowOve3pDZY9SnzLDJF3tZFP9IUnsKepODHrPc8EzaEEXgkhgxk46y76k3oY+hoxU3ficNNUWzbPQGyYcEe93L/rTsFeDW/rO/wSZN4mdetrZdm55QqmyOQiNNGpb36uoaa1dCl9R7VePT2uU3OuF4T5Bin6PlD0QJe+6I1qwxhjLmg+jxvmoHmAOy0wBNwT6girTux72/vCJGT9PfIZ6F95y1kGI254gYUZPAgMBAAE=";
}
