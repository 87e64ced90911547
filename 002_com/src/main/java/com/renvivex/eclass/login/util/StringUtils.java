/*
 * Small string helpers: an MD5 hex digest and a blank check that treats null and whitespace-only
 * text the same way.
 */
package com.renvivex.eclass.login.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
    public static String md5(String input) {
        byte[] digest = new byte[0];
        try {
            digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder(40);
        for (byte b : digest) {
            // Adds a leading zero to bytes below 0x10 so each byte gives exactly two hex digits,
            // for example 0x0A becomes "0a". This makes a 32-character lowercase result. If the
            // algorithm were missing, digest would stay empty and "" would be returned.
            if ((b & 0xFF) >> 4 == 0)
                sb.append("0").append(Integer.toHexString(b & 0xFF));
            else
                sb.append(Integer.toHexString(b & 0xFF));
        }
        return sb.toString();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
