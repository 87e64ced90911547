/*
 * Computes a file's MD5 digest as a 32-character lowercase hex string by reading the file in 8 KiB
 * chunks. It returns an empty string when the MD5 algorithm or the file is unavailable.
 */
package com.renvivex.eclass.client.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object FileUtil {

    private var kilobyte: Int = 1024
    private var kilobyteStep: Int = 1024
    private var megabyte: Int = 1024 * 1024
    private val gigabyte: Int = 1024 * 1024 * 1024

    fun md5(file: File): String {
        var value: String = ""
        var inputStream: FileInputStream? = null
        val buffer = ByteArray(8192)
        var length: Int

        // An IOException thrown while reading is not caught here, so it propagates to the caller
        // after the finally block closes the stream.
        try {
            val md5 = MessageDigest.getInstance("MD5")
            inputStream = FileInputStream(file)
            inputStream.let {
                while (it.read(buffer).also { length = it } != -1) {
                    md5.update(buffer, 0, length)
                }
            }
            // Signum 1 reads the digest as unsigned, but leading zero bits are dropped. For
            // example, a digest starting with byte 0x0A yields 31 hex digits before padding.
            val get32MD5Str = BigInteger(1, md5.digest()).toString(16)
            value = get32MD5Str
            while (value.length < 32) {
                value = "0$value"
            }
        } catch (e: NoSuchAlgorithmException) {

        } catch (e: FileNotFoundException) {

        } finally {
            // Errors while closing are swallowed so the computed value is still returned.
            try {
                inputStream?.close()
            } catch (e: IOException) {
            }
        }

        return value
    }
}
