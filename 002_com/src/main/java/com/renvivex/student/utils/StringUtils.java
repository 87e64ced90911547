/*
 * Turns strings into lower-case hex MD5 digests and tests for blank text.
 */
package com.renvivex.student.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
    /**
     * Hashes the UTF-8 bytes and writes each byte as two hex digits, padding a leading zero when
     * the high nibble is 0: byte 0x0A gives "0a". Sixteen digest bytes give 32 characters, and a
     * missing MD5 provider gives "". A null input throws.
     */
    public static String getMd5(String input) {
        byte[] tmp = new byte[0];
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            tmp = m.digest(input.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        StringBuilder md5StrBuff = new StringBuilder(40);

        for (byte b : tmp) {

            int i = (b & 0xFF);
            if (i >> 4 == 0) {
                md5StrBuff.append("0").append(Integer.toHexString(i));
            } else {
                md5StrBuff.append(Integer.toHexString(i));
            }
        }
        return md5StrBuff.toString();
    }

    public static boolean isBlank(String message) {
        // True for null, "" and whitespace such as "  ".
        return message == null || message.trim().length() == 0;
    }
}
