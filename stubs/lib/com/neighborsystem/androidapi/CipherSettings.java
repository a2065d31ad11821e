/*
 * Stand-in for the vendor's native crypto class com.neighborsystem.androidapi.CipherSettings
 * (JNI into libnbcrypto, not served by any registry). It gives StringCipher the same kind of
 * settings as plain Java constants: an AES/CBC transformation (16-byte IV), a PBKDF2 key factory,
 * the AES key algorithm, the names of the salt and IV files under the app's files directory, and
 * the password the keys are derived from.
 */
package com.neighborsystem.androidapi;

public class CipherSettings {
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_FACTORY_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final String KEY_ALGORITHM = "AES";
    private static final String SALT_FILE_NAME = "nbcrypto_salt";
    private static final String IV_FILE_NAME = "nbcrypto_iv";
    private static final String PASSWORD = "stand-in-nbcrypto-password";

    public static String getCipherTransformation() {
        return CIPHER_TRANSFORMATION;
    }

    public static String getKeyFactoryAlgorithm() {
        return KEY_FACTORY_ALGORITHM;
    }

    public static String getKeyAlgorithm() {
        return KEY_ALGORITHM;
    }

    public static String getSaltFileName() {
        return SALT_FILE_NAME;
    }

    public static String getIvFileName() {
        return IV_FILE_NAME;
    }

    public static String getPassword() {
        return PASSWORD;
    }
}
