/*
 * Static string helpers: a blank test, charset conversions, joining lists or arrays with a
 * delimiter, and extracting runs of digits. Each conversion returns null for null input, and also
 * when the charset is unsupported, in which case the failure is logged through RLog.
 */
package com.renvivex.commons.utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {
    private static final String TAG = "StringUtils";

    private StringUtils() {
    }

    /**
     * Whitespace-only strings count as blank, because trim strips leading and trailing characters
     * up to and including space.
     */
    public static boolean isBlank(String str){
        return str == null || str.trim().length() == 0;
    }

    public static byte[] stringToBytes(String string) {
        return stringToBytes(string, "UTF-8");
    }

    /**
     * Null input gives null; an unsupported charset name is logged and also gives null.
     */
    public static byte[] stringToBytes(String string, String charsetName) {
        if (string == null) return null;
        byte[] bytes = null;
        try {
            bytes = string.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, e);
        }
        return bytes;
    }

    public static String bytesToString(byte[] bytes) {
        return bytesToString(bytes, "UTF-8");
    }

    public static String bytesToString(byte[] bytes, String charsetName) {
        if (bytes == null) return null;
        String string = null;
        try {
            string = new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, e);
        }
        return string;
    }

    /**
     * The delimiter goes only between elements: ["a","b","c"] with "," gives "a,b,c", and an empty
     * list gives "". Null elements appear as "null".
     */
    public static String join(List<String> list, String delimiter) {
        String result = "";
        for (int i = 0; i < list.size(); i++) {
            result += list.get(i);
            if (i < list.size() - 1) {
                result += delimiter;
            }
        }
        return result;
    }

    public static String join(List<String> list) {
        return join(list, "");
    }

    /**
     * Same joining rule as the List version: one element gives that element alone, and an empty
     * array gives "".
     */
    public static String join(String[] strArray, String delimiter) {
        String result = "";
        for (int i = 0; i < strArray.length; i++) {
            result += strArray[i];
            if (i < strArray.length - 1) {
                result += delimiter;
            }
        }
        return result;
    }

    public static String join(String[] strArray) {
        return join(strArray, "");
    }

	/**
	 * Returns each run of consecutive digits in order. For example, "ab12c345" gives ["12","345"],
	 * and "-3.5" gives ["3","5"], since signs and decimal points split runs.
	 */
	public static String[] getIntegerSubString(String string) {
	    List<String> strings = new ArrayList<>();
	     String regEx="\\d*";  //正则表达式
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(string); 
		// The pattern \d* also matches an empty string at each non-digit position; the isEmpty
		// check drops those matches.
		while (m.find()){
			String tmp = m.group();
			if (!tmp.isEmpty()) {
				strings.add(tmp);
			}
		}
		return strings.toArray(new String[strings.size()]);
	}
}
