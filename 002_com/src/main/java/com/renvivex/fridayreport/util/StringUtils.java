package com.renvivex.fridayreport.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** The cache files' record form: Base64, which holds no comma (the records' separator). */
public final class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static byte[] encode(String text) {
        return Base64.encode(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(byte[] encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
