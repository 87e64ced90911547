/*
 * Hosts a keyboard web page in a WebView and relays JSON messages both ways between the page and
 * native code. The constructor applies all settings and clients before any page loads. Each
 * `sendAction` call from the page goes through the `eclassExtends` bridge, is parsed into
 * `KeyBoardResponseData` and is passed to the listener. The native `sendAction` sends data back by
 * calling `window.eclassExtends.callback`. When the page asks for a custom full-screen view, the
 * chrome client moves this view into the activity's content root. It puts the view back in its
 * saved parent when the custom view is hidden.
 */
package com.renvivex.eclass.studentzone.ui.keyboard

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import com.google.gson.Gson
import com.renvivex.eclass.libexam.keyboard.KeyBoardResponseData
import com.renvivex.eclass.studentzone.common.R
import com.renvivex.eclass.studentzone.widget.exercise.keyboard.listener.KeyBoardJSCallListener
import com.renvivex.log.loglib.FLog

class KeyBoardWebView : WebView {

    /**
     * This is the only constructor and it takes an `AttributeSet`, so the view is created by
     * layout inflation.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initWebView()
    }

    /**
     * `Handler()` with no arguments binds to the Looper of the thread that runs the constructor.
     */
    private var handler: Handler? = null
    /**
     * Set by `enterFullScreen` so that `exitFullScreen` can reattach the view to the same parent.
     */
    private var originalParent: ViewGroup? = null
    private var customView: View? = null

    private fun initWebView() {
        // The bitmask test turns on remote debugging only when the app is built with the
        // debuggable flag.
        setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        setBackgroundColor(ResourcesCompat.getColor(resources, R.color.transparent_50, null))
        handler = Handler()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are accepted only for this view, and only on API 21 and up,
            // where the method exists.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        }

        with(settings) {
            javaScriptEnabled = true
            defaultTextEncodingName = "utf-8"

            javaScriptCanOpenWindowsAutomatically = true

            domStorageEnabled = true
            // Together with overview mode, the page lays out at its own viewport width and is then
            // scaled to fit the view.
            setUseWideViewPort(true) //adaptive webpage
            setLoadWithOverviewMode(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                allowFileAccessFromFileURLs = true
            }
            allowFileAccess = true

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            }
            saveFormData = true
            setSupportZoom(false)
            this.setAppCacheEnabled(true)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            //Load server image
            blockNetworkImage = false
            //local data storage
            databaseEnabled = true
            setMediaPlaybackRequiresUserGesture(false)
        }


        // The client only logs page start, finish and errors under the tag MAPP_WEB.
        val client = CustomWebViewClient()
        client.setOnWebViewListener(object : CustomWebViewClient.OnWebViewListener {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                Log.i("MAPP_WEB", "load_url=$url")
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                Log.e("MAPP_WEB", "onReceivedError: $failingUrl, $errorCode, $description")
            }

            override fun onPageFinished(view: WebView, url: String) {
                Log.i("MAPP_WEB", "load_url=$url")
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String) {
            }
        })
        setWebViewClient(client)
        setWebChromeClient(ChromeClient())
    }

    fun setScriptListener(listener: KeyBoardJSCallListener) {
        // Injected objects become visible to scripts only on the next page load, so call this
        // before loading the keyboard page.
        addJavascriptInterface(KeyBoardScriptInterface(listener), "eclassExtends")

    }

    fun sendAction(action: KeyBoardResponseData) {
        FLog.info("KeyBoardWebView", "sendAction: ${gson.toJson(action)}")
        // The first `toJson` produces the object text, and the second turns that text into a
        // quoted JS string literal. For example, `{"k":1}` becomes `"{\"k\":1}"`, so `callback`
        // receives a string rather than an object. The return value is ignored.
        evaluateJavascript("javascript:window.eclassExtends.callback(${gson.toJson(gson.toJson(action))})",
            object : ValueCallback<String> {
                override fun onReceiveValue(value: String?) {
                }
            })
    }

    @SuppressLint("ResourceAsColor")
    fun enterFullScreen() {
        // The cast throws if there is no parent or the parent is not a `ViewGroup`. The view must
        // be removed from its old parent before the next `addView`, which would otherwise throw
        // because the child already has a parent.
        originalParent = parent as ViewGroup

        (parent as ViewGroup).removeView(this)
        ((context as Activity).findViewById(android.R.id.content) as ViewGroup).apply {
            addView(this@KeyBoardWebView)
        }

        ((context as Activity).findViewById(android.R.id.content) as ViewGroup).apply {
            setBackgroundColor(ResourcesCompat.getColor(resources, R.color.backgroundDark, null))
        }

        visibility = View.VISIBLE
    }

    fun exitFullScreen() {
        ((context as Activity).findViewById(android.R.id.content) as ViewGroup).apply {
            removeView(this@KeyBoardWebView)
        }

        // The view is appended as the parent's last child, because its original index was not
        // recorded.
        originalParent?.addView(this)
        customView = null
    }

    private inner class ChromeClient : WebChromeClient() {
        /**
         * The `view` supplied by the page is not shown. Instead, this WebView itself is moved to
         * the content root.
         */
        override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
            super.onShowCustomView(view, callback)
            if (context != null ) {
                enterFullScreen()
            }
        }

        override fun onHideCustomView() {
            super.onHideCustomView()
            if (context !=null) {
                exitFullScreen()
            }
        }

        override fun onPermissionRequest(request: PermissionRequest) {
        }
    }

    companion object {
        private const val TAG = "KeyBoardWebView"
    }

    private val gson = Gson()

    private class KeyBoardScriptInterface(private val listener: KeyBoardJSCallListener) {

        private val gson = Gson()

        @JavascriptInterface
        fun sendAction(action: String) {
            FLog.info(TAG, action)
            // Malformed JSON makes Gson throw here. Empty input yields null, which is then passed
            // to the listener.
            val actionData = gson.fromJson(action, KeyBoardResponseData::class.java)
            listener.onKeyBoardResponse(actionData)
        }
    }
}
