package com.evrebex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5 {
    /** The file's MD5 as 32 lower-case hex digits, or null when it can't be read. */
    public static String getFileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            LogUtil.e(ExceptionUtil.getStackTraceString(e));
            return null;
        }
    }

    /** True when the file exists and its MD5 is md5 (hex, either case). */
    public static boolean checkMd5(String md5, File file) {
        if (md5 == null || md5.isEmpty()) {
            return false;
        }
        return md5.equalsIgnoreCase(getFileMd5(file));
    }
}
