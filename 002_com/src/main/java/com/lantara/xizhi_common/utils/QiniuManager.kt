/*
 * Uploads files to Qiniu storage through one lazily built UploadManager that all calls share. It
 * is configured for HTTPS and zone0, with a connect timeout of 10 and a response timeout of 60.
 * upload wraps the caller's UploadListener and CancelSignal in the SDK's progress and cancellation
 * callbacks. On success it passes the "url" field of the JSON response, and on failure it calls
 * onError.
 */
package com.lantara.xizhi_common.utils

import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCancellationSignal
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UpProgressHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import java.io.File

object QiniuManager {
    interface UploadListener {
        fun onError()
        fun onProgress(progress: Double)
        fun onSuccess(url: String)
    }

    interface CancelSignal {
        fun cancel(): Boolean
    }

    private val mUploadManager: UploadManager by lazy {
        val configuration = Configuration.Builder()
            .connectTimeout(10)
            .useHttps(true)
            .responseTimeout(60)
            .zone(FixedZone.zone0)
            .build()
        UploadManager(configuration)
    }

    fun upload(
        file: File?,
        key: String?,
        token: String?,
        listener: UploadListener?,
        signal: CancelSignal? = null
    ) {
        val options = UploadOptions(null, null, false, object : UpProgressHandler {
            override fun progress(key: String?, percent: Double) {
                listener?.onProgress(percent)
            }
        }, object : UpCancellationSignal {
            override fun isCancelled(): Boolean {
                // The SDK polls this during the upload. With no signal given, the upload is never
                // cancelled.
                return signal?.cancel() ?: false
            }
        })
        mUploadManager.put(file, key, token, UpCompletionHandler { resultKey, info, response ->
            listener?.run {
                if (info.isOK) {
                    // A missing response or url field yields an empty string, which is still
                    // reported through onSuccess.
                    val url = response?.optString("url") ?: ""
                    onSuccess(url)
                } else {
                    onError()

                }
            }
        }, options)
    }
}
