/*
 * A WebView subclass that sets itself up for JavaScript-driven pages when built and logs page
 * loads and errors. It passes JSON messages from page scripts to an ENJSCallListener, and shows
 * web fullscreen views on top of the host Activity's content root. enterFullscreen and
 * exitFullscreen move the WebView itself to that root and back, in that order. Every path that
 * reaches the Activity casts the context, so the view must live in an Activity.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget.en

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import com.google.gson.Gson
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.ui.listener.ENJSCallListener
import com.renvivex.eclass.studentzone.studytask.vo.cooperation.EnowRequestBean

/**
 * The AttributeSet is non-null, so this view is built by layout inflation rather than from code
 * with only a Context.
 */
class EnWebView(context: Context, attrs : AttributeSet) : WebView(context, attrs) {

    /**
     * Holds the view given to ChromeClient.onShowCustomView, so onHideCustomView can later remove
     * that same view from the content root.
     */
    private var customView: View? = null
    private var handler: Handler? = null
    /**
     * Filled by enterFullscreen and read by exitFullscreen to return the WebView to where it was.
     */
    private var originalParent: ViewGroup? = null
    private val gson = Gson()

    init {
        initSettings()
    }

    private fun initSettings() {

        // The WebView can be inspected with remote debugging only when the app's manifest flags
        // carry the debuggable bit.
        setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        handler = Handler()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cookieManager = CookieManager.getInstance()
            // On API 21 and above, this WebView accepts cookies set by third-party frames.
            cookieManager.setAcceptThirdPartyCookies(this, true)
        }
        val settings = settings
        settings.javaScriptEnabled = true
        settings.defaultTextEncodingName = "utf-8"
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs cannot read other files or other origins, even though
            // file access itself is allowed below.
            settings.allowFileAccessFromFileURLs = false
            settings.allowUniversalAccessFromFileURLs = false
        }
        settings.allowFileAccess = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some plain-HTTP subresources load inside HTTPS pages.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        }
        settings.saveFormData = true
        settings.setSupportZoom(true)
        settings.setAppCacheEnabled(true)
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.blockNetworkImage = false
        settings.databaseEnabled = true
        // Media can start playing without a user tap.
        settings.mediaPlaybackRequiresUserGesture = false
        val customWebViewClient = CustomWebViewClient()
        // The listener only writes logs, so page events change no state in this class.
        customWebViewClient.setOnWebViewListener(object : CustomWebViewClient.OnWebViewListener {
            override fun onPageStarted(webView: WebView, url: String, bitmap: Bitmap?) {
                Log.i("MAPP_WEB", "load_url=$url")
            }

            override fun onPageFinished(webView: WebView, url: String) {}
            override fun shouldOverrideUrlLoading(webView: WebView, url: String) {
                Log.i("jdoe", "load_url=$url")
            }

            override fun onReceivedError(webView: WebView, errorCode: Int, description: String, failingUrl: String) {
                Log.e("MAPP_WEB", "onReceivedError: $failingUrl, $errorCode, $description")
            }
        })
        webViewClient = customWebViewClient
        webChromeClient = ChromeClient()
    }

    fun setScriptListener(listener: ENJSCallListener) {
        // Page scripts reach the listener as window.eclassExtends. The interface takes effect on
        // the next page load, so call this before loading the page.
        addJavascriptInterface(ENOWScriptInterface(listener),"eclassExtends")
    }

    private class ENOWScriptInterface(private val listener: ENJSCallListener) {
        private val gson = Gson()


        /**
         * WebView calls this on a background thread, so onRequest does not run on the UI thread.
         * The action is JSON that Gson maps to EnowRequestBean, and malformed JSON makes Gson
         * throw.
         */
        @JavascriptInterface
        fun sendAction(action: String) {
            Log.i("EnWebView","callback")
            val result = gson.fromJson(action,EnowRequestBean::class.java)
            listener.onRequest(result)
        }
    }


    private inner class ChromeClient : WebChromeClient() {


        /**
         * Lays the page's fullscreen view over the Activity content at full size. A context that
         * is not an Activity fails the cast.
         */
        override fun onShowCustomView(view: View, customViewCallback: CustomViewCallback) {
            super.onShowCustomView(view, customViewCallback)
            val ctx = context
            if (ctx != null) {
                customView = view
                ((ctx as Activity).findViewById<View>(android.R.id.content) as ViewGroup).addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }

        /**
         * Removes the view that onShowCustomView added and clears the reference.
         */
        override fun onHideCustomView() {
            super.onHideCustomView()
            val ctx = context
            if (ctx != null) {
                customView?.let { ((ctx as Activity).findViewById<View>(android.R.id.content) as ViewGroup).removeView(it) }
                customView = null
            }
        }

        override fun onPermissionRequest(request: PermissionRequest) {
            // Permission requests are left unanswered
        }

    }

    @SuppressLint("ResourceAsColor")
    fun enterFullscreen() {
        // The parent is saved before removal because a view can have only one parent, and adding
        // it to the content root first would throw.
        originalParent = parent as ViewGroup
        (parent as ViewGroup).removeView(this)
        (context as Activity).findViewById<View>(android.R.id.content).also { (it as ViewGroup).addView(this) }
        (context as Activity).findViewById<View>(android.R.id.content).also { (it as ViewGroup).setBackgroundColor(R.color.backgroundDark) }
        visibility = VISIBLE
    }

    /**
     * Undoes enterFullscreen. The WebView is added at the end of the saved parent's children, not
     * at its former index.
     */
    fun exitFullscreen() {
        (context as Activity).findViewById<View>(android.R.id.content).also { (it as ViewGroup).removeView(this) }
        originalParent?.addView(this)
        customView = null
    }

    companion object {
    }


}
