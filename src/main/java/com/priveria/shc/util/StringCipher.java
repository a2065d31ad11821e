/*
 * Encrypts strings to uppercase hex and decrypts them back, using algorithm names, file names and
 * a password supplied by CipherSettings. The current scheme derives a 32-byte key from the
 * password with 100 iterations over a 32-byte salt, and uses a 16-byte IV. Both salt and IV are
 * generated once and kept in app-private files, so earlier ciphertext decrypts only while those
 * files remain. decrypt switches to an older path when an AppPreferences flag is set; that path
 * builds the key from a PRNG seeded with the password, and decryptFixedKey always uses it. Every
 * public method logs failures and returns an empty string.
 */
package com.priveria.shc.util;

import android.content.Context;
import android.text.TextUtils;

import com.neighborsystem.androidapi.CipherSettings;
import com.priveria.shc.common.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class StringCipher {

    private static final String TAG = "c";

    private static final String CIPHER_TRANSFORMATION = CipherSettings.getCipherTransformation();
    private static final String KEY_FACTORY_ALGORITHM = CipherSettings.getKeyFactoryAlgorithm();
    private static final String ALGORITHM = CipherSettings.getKeyAlgorithm();

    private static final String SALT_FILE = CipherSettings.getSaltFileName();
    private static final String IV_FILE = CipherSettings.getIvFileName();

    private static final String PASSWORD = CipherSettings.getPassword();

    /**
     * A null value or a failed cipher both end as "". The null value fails on getBytes and is
     * caught; the failed cipher returns null, which bytesToHex turns into "".
     */
    public static String encrypt(Context context, String value) {
        try {
            return bytesToHex(encryptBytes(context, value.getBytes(), PASSWORD));
        } catch(Exception ex) {
            AppLog.logException(TAG, ex);
        }

        return "";
    }

    public static String decrypt(Context context, String encodedValue) {
        try{
            if(TextUtils.isEmpty(encodedValue) == true) {
                AppLog.warn2(TAG, "decrypt String length = 0");
                return "";
            }

            // The old-algorithm flag chooses between the seeded-key cipher and the salt/IV scheme,
            // so the hex must come from the matching encrypt path.
            byte[] decrypted = AppPreferences.isOldAlgorithmEnabled(context) ?
                    decryptAes(deriveKey(PASSWORD.getBytes()), hexToBytes(encodedValue)) :
                    decryptBytes(context, hexToBytes(encodedValue), PASSWORD);

            // If decryptBytes returned null, building the String throws here, and the catch turns
            // that into "".
            return new String(decrypted);
        } catch(Exception ex) {
            AppLog.logException(TAG, ex);
        }

        return "";
    }

    public static String decryptFixedKey(String encodedValue) {
        try{
            if(TextUtils.isEmpty(encodedValue) == true) {
                AppLog.warn2(TAG, "decrypt String length = 0");
                return "";
            }

            byte[] decrypted = decryptAes(deriveKey(PASSWORD.getBytes()), hexToBytes(encodedValue));
            return new String(decrypted);
        } catch(Exception ex) {
            // Failures fall through to an empty result
            AppLog.logException(TAG, ex);
        }

        return "";
    }

    private static byte[] decryptAes(byte[] rawKey, byte[] value) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, ALGORITHM);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(value);
    }

    /**
     * The password seeds the SHA1PRNG before the generator draws from it, which is what makes the
     * 128-bit key repeat across calls. NoSuchProviderException is thrown if the named provider is
     * absent.
     */
    private static byte[] deriveKey(byte[] password) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator keyGen = KeyGenerator.getInstance(ALGORITHM);
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        sr.setSeed(password);
        keyGen.init(128, sr);

        SecretKey key = keyGen.generateKey();
        byte[] raw = key.getEncoded();

        return raw;
    }

    private static byte[] encryptBytes(Context context, byte[] plainText, String password) {
        // 32 bytes becomes a 256-bit key in deriveSecretKey. Salt and IV are loaded, or created,
        // on every call.
        return runCipher(plainText, deriveSecretKey(context, password, 32), getIv(context), true);
    }

    private static byte[] decryptBytes(Context context, byte[] encrypted, String password) {
        return runCipher(encrypted, deriveSecretKey(context, password, 32), getIv(context), false);
    }

    private static byte[] runCipher(byte[] input, SecretKey key, byte[] iv, boolean encrypt) {
        // A null key from a failed derivation returns null without touching the cipher. Cipher
        // errors are logged and also return null.
        if(key == null) {
            return null;
        }

        byte[] result = null;
        try {
            Cipher cipher;
            cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            result = cipher.doFinal(input);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }

        return result;
    }

    private static SecretKey deriveSecretKey(Context context, String password, int keyLength) {
        SecretKeySpec key = null;

        // The salt is loaded or created before the factory lookup, so the salt file exists after
        // the first call even if derivation fails. The key length in bits is keyLength * 8, for
        // example 32 gives 256.
        KeySpec spec = new PBEKeySpec(password.toCharArray(), getSalt(context), 100, keyLength * 8);

        try {
            SecretKeyFactory f = SecretKeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            byte[] keyBytes = f.generateSecret(spec).getEncoded();
            // The derived bytes are wrapped again under ALGORITHM, so the cipher gets a key tagged
            // for its own algorithm rather than for the factory's.
            key = new SecretKeySpec(keyBytes, ALGORITHM);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }

        return key;
    }

    private static byte[] getSalt(Context context) {
        byte[] bytes = new byte[32];

        loadOrCreateRandom(context, SALT_FILE, bytes);

        return bytes;
    }

    private static byte[] getIv(Context context) {
        byte[] bytes = new byte[16];

        loadOrCreateRandom(context, IV_FILE, bytes);

        return bytes;
    }

    /**
     * The first call for a file fills the buffer with SecureRandom bytes and saves them; later
     * calls read the saved bytes back. Deleting either file makes earlier ciphertext undecryptable
     * by the current scheme.
     */
    private static void loadOrCreateRandom(Context context, String filename, byte[] bytes) {
        if (fileExists(context, filename)) {
            readFile(context, filename, bytes);
        } else {
            SecureRandom random = new SecureRandom();
            random.nextBytes(bytes);
            writeFile(context, filename, bytes);
        }
    }

    private static void writeFile(Context context, String filename, byte[] bytes) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(filename, 0);
            fos.write(bytes);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't write to " + filename, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void readFile(Context context, String filename, byte[] bytes) {
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(filename);
            int bytesRead = 0;
            // Loops because a single read may return fewer bytes than asked for. A file shorter
            // than the buffer reaches end of stream and throws; for example, a 10-byte IV file
            // fails on the second read.
            while (bytesRead < bytes.length) {
                int result = fis.read(bytes, bytesRead, bytes.length - bytesRead);
                if (result <= 0) {
                    throw new RuntimeException("Couldn't read from " + filename);
                }
                bytesRead += result;
            }
        } catch (IOException e) {
            throw new RuntimeException("Couldn't read from " + filename, e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static boolean fileExists(Context context, String filename) {
        File file = new File(context.getFilesDir(), filename);

        return file.exists();
    }

    /**
     * Reads two hex digits per byte. An odd final digit is ignored, and a non-hex pair throws
     * NumberFormatException, which the callers catch. For example, "7F80" gives 0x7F and then 128,
     * which narrows to -128.
     */
    private static byte[] hexToBytes(String str) {
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = Integer.valueOf(str.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return bytes;
    }

    private static String bytesToHex(byte[] bytes) {
        if(bytes == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHex(sb, bytes[i]);
        }
        return sb.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        String HEX = "0123456789ABCDEF";
        // The mask after the shift removes sign extension, so byte -1 gives index 15 twice and
        // appends "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
}
