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
        fun onPageStarted(webView: WebView, url: String, bitmap: Bitmap?)
        fun onPageFinished(webView: WebView, url: String)
        fun shouldOverrideUrlLoading(webView: WebView, url: String)
        fun onReceivedError(webView: WebView, errorCode: Int, description: String, failingUrl: String)
    }

    private var listener: OnWebViewListener? = null

    fun setOnWebViewListener(listener: OnWebViewListener) {
        this.listener = listener
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        listener?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        listener?.onPageFinished(view, url)
    }

    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        listener?.shouldOverrideUrlLoading(view, url)
        return false
    }

    @Suppress("OverridingDeprecatedMember")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        listener?.onReceivedError(view, errorCode, description, failingUrl)
    }
}
