package com.renvivex.eclass.studentzone.studytask.ui.widget.en

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The courseware page's client: it tells its listener of each page start, finish, navigation and
 * load error, and lets the WebView load every URL itself.
 */
class CustomWebViewClient : WebViewClient() {

    interface OnWebViewListener {
        fun onPageStarted3(webView: WebView, url: String, bitmap: Bitmap?)
        fun onPageFinished3(webView: WebView, url: String)
        fun shouldOverrideUrlLoading2(webView: WebView, url: String)
        fun onReceivedError2(webView: WebView, errorCode: Int, description: String, failingUrl: String)
    }

    private var listener: OnWebViewListener? = null

    fun setOnWebViewListener(listener: OnWebViewListener) {
        this.listener = listener
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        listener?.onPageStarted3(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        listener?.onPageFinished3(view, url)
    }

    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        listener?.shouldOverrideUrlLoading2(view, url)
        return false
    }

    @Suppress("OverridingDeprecatedMember")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        listener?.onReceivedError2(view, errorCode, description, failingUrl)
    }
}
