package com.renvivex.eclass.studentzone.base

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/**
 * The app's HTTPS connections (HttpsURLConnection) speak TLS, trusting the system's certificates.
 */
object HttpsUtils {
    fun init() {
        val context = SSLContext.getInstance("TLS")
        context.init(null, null, null)
        HttpsURLConnection.setDefaultSSLSocketFactory(context.socketFactory)
    }
}
