package com.renvivex.broadcastextendtion

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches the conference token from the token service. Its address is the setting token.url (a
 * system property), by default a token service on this machine.
 */
class HttpUtils {
    private var tokenListener: ITokenListener? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    fun setTokenListener(listener: ITokenListener) {
        tokenListener = listener
    }

    /**
     * Asks for a token on a worker thread and answers on the main thread with the taskId it was asked
     * with. A failed request answers an empty token.
     */
    fun getAuthToken(taskId: String) {
        Thread {
            val token = try {
                val connection = URL(System.getProperty("token.url", "http://127.0.0.1:8090/token"))
                    .openConnection() as HttpURLConnection
                connection.connectTimeout = TIMEOUT
                connection.readTimeout = TIMEOUT
                try {
                    if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                        connection.inputStream.bufferedReader().use { it.readText().trim() }
                    } else {
                        ""
                    }
                } finally {
                    connection.disconnect()
                }
            } catch (e: IOException) {
                Log.e(TAG, "get token failed: $e")
                ""
            }
            mainHandler.post { tokenListener?.onToken(token, taskId) }
        }.start()
    }

    interface ITokenListener {
        fun onToken(token: String?, taskId: String?)
    }

    companion object {
        private const val TAG = "HttpUtils"
        private const val TIMEOUT = 5000
    }
}
