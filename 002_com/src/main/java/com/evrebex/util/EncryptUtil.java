/*
 * Encrypts text with AES and returns it as Base64, using a key made from three static parts, each
 * set separately. All three setters must run before encrypt, because the key is rebuilt from the
 * current parts on every call. AES accepts only 16-, 24- or 32-byte keys, so any other combined
 * length makes cipher.init throw, and encrypt then returns null.
 */
package com.evrebex.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具类，加密的key被分成三份
 */
public class EncryptUtil {
    private static String keyPrefix = "";
    private static String keyMiddle = "";
    private static String keySuffix = "";

    public static void setKeyPrefix(String keyPrefix) {
        EncryptUtil.keyPrefix = keyPrefix;
    }

    public static void setKeyMiddle(String keyMiddle) {
        EncryptUtil.keyMiddle = keyMiddle;
    }

    public static void setKeySuffix(String keySuffix) {
        EncryptUtil.keySuffix = keySuffix;
    }

    /**
     * Concatenation order is prefix, middle, suffix. For example, ASCII parts of 5, 5 and 6
     * characters give 16 UTF-8 bytes, an AES-128 key.
     */
    private static byte[] buildKeyBytes(String prefix,String middle,String suffix) {
        String fullKey = prefix + middle + suffix;
        return fullKey.getBytes(Charset.forName(Constant.charsetName));
    }

    public static String encrypt(String plainText) {
        try {
            Cipher cipher = Cipher.getInstance(Constant.cipherTransformation);
            SecretKeySpec keySpec = new SecretKeySpec(buildKeyBytes(keyPrefix,keyMiddle,keySuffix), Constant.cipherAlgorithm);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            // The plaintext uses the platform default charset, not Constant.charsetName.
            byte[] encrypted = cipher.doFinal(plainText.getBytes());
            // Flag 0 is Base64.DEFAULT, which wraps lines at 76 characters and ends with a
            // newline.
            return Base64.encodeToString(encrypted, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after any failure, including a bad key length, so callers must handle null.
        return null;
    }
}
