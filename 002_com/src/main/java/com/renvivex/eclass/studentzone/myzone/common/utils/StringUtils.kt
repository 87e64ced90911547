/*
 * Builds the lowercase hexadecimal MD5 digest of a string's UTF-8 bytes: 16 digest bytes become 32
 * hex characters.
 */
package com.renvivex.eclass.studentzone.myzone.common.utils

import okhttp3.internal.and

object StringUtils {
    fun md5(orig: String): String {
        var digest: ByteArray = byteArrayOf()
        try {
            digest = java.security.MessageDigest.getInstance("MD5")
                    .digest(orig.toByteArray(java.nio.charset.StandardCharsets.UTF_8))
        } catch (e: java.security.NoSuchAlgorithmException) {
            // If MD5 is unavailable, digest stays empty and no hex digits are produced.
            e.printStackTrace()
        }
        val sb = java.lang.StringBuilder(40)
        for (b in digest) {
            // A byte whose high nibble is zero, such as 0x0a, gets a leading "0", giving "0a"
            // rather than "a".
            if ((b and 0xff) shr 4 == 0) {
                sb.append("0").append(Integer.toHexString(b and 0xff))
            } else {
                sb.append(Integer.toHexString(b and 0xff))
            }
        }
        return sb.toString()
    }
}
