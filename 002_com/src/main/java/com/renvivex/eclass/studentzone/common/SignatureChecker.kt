/*
 * Computes a SHA-1 fingerprint of the app's own signing certificate, checks it against a fixed
 * allow-list, and can end the process when it does not match. getSignatureHash reads the first
 * package signature, parses it as an X.509 certificate, digests its encoded bytes and formats them
 * with toHexString. Any step that fails makes it return an empty string. isSignatureValid treats
 * that empty string as a mismatch, and enforceSignature acts on its result.
 */
package com.renvivex.eclass.studentzone.common

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.text.TextUtils
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import kotlin.system.exitProcess

class SignatureChecker(private val context: Context) {
    /**
     * Entries must match the toHexString format exactly (uppercase two-digit hex pairs joined by
     * colons), because checking is plain string equality.
     */
    private val trustedSignatures = ArrayList<String>().apply {
        this += "42:23:5E:59:77:39:D2:BB:CB:17:3C:77:56:4F:2D:6F:2A:91:1C:15"
        this += "7D:BC:5A:FB:59:56:43:BA:C3:33:DE:FE:BA:08:D3:65:BD:1F:48:F4"
        this += "41:79:1C:9B:8F:AF:15:E1:AC:D5:AA:F5:92:10:FD:42:46:7D:82:77"
    }

    private fun getSignatureHash(): String {
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        if (packageInfo == null) {
            return ""
        }
        // Only the first signature is checked, so a package signed with several certificates is
        // judged by that one alone.
        val signature = packageInfo.signatures[0].toByteArray()
        val inputStream = ByteArrayInputStream(signature)

        var certFactory: CertificateFactory? = null
        try {
            certFactory = CertificateFactory.getInstance("X509")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (certFactory == null) {
            return ""
        }

        var certificate: X509Certificate? = null
        try {
            certificate = certFactory.generateCertificate(inputStream) as X509Certificate
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (certificate == null) {
            return ""
        }
        var certificateHash = ""
        try {
            val sha = MessageDigest.getInstance("SHA1")
            // A SHA-1 digest is 20 bytes, which gives 20 hex pairs and 19 colons, the same shape
            // as the trusted entries.
            val publickey = sha.digest(certificate.encoded)
            certificateHash = toHexString(publickey)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return certificateHash
    }

    fun isSignatureValid(): Boolean {
        val certificateHash = getSignatureHash()
        return !TextUtils.isEmpty(certificateHash) && trustedSignatures.contains(certificateHash)
    }

    /**
     * 强制匹配签名，[enforce] 为 true 且签名不匹配时退出进程
     */
    fun enforceSignature(enforce: Boolean) {
        // isSignatureValid runs first, so the hash is computed even when enforce is false; the
        // process exits with status -1 only when both conditions hold.
        if (!isSignatureValid() && enforce) {
            exitProcess(-1)
        }
    }

    companion object {
        private fun toHexString(byteArray: ByteArray): String {
            val sb = StringBuilder(byteArray.size * 2)
            for (i in byteArray.indices) {
                // Bytes are signed and toInt sign-extends them: a byte of -100 gives "ffffff9c",
                // which is cut to "9c" below, while a byte of 5 gives "5", which is padded to
                // "05".
                var hex: String = Integer.toHexString(byteArray[i].toInt())
                val length = hex.length
                //好像没有更简易的办法，如果长度为2，凑齐2位，如果长度为1，补0；如果长度大于2，按最后两位截取
                if (length == 1) {
                    hex = "0$hex"
                } else if (length > 2) {
                    hex = hex.substring(length - 2, length)
                }
                sb.append(hex.toUpperCase())
                if (i < byteArray.size - 1) {
                    sb.append(':')
                }
            }
            return sb.toString()
        }
    }
}
