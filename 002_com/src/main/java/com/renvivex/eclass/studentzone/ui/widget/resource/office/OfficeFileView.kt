/*
 * Shows an online office document inside a WebView by loading a small HTML page whose only content
 * is an iframe pointing at a viewer URL. Construction inflates the layout, wires the close button
 * to the listener, configures the WebView and its client, and resizes the WebView to the display
 * size after the first layout pass. Callers set a listener with setPlayListener, then call
 * loadOnlineRes. That builds the viewer URL from the encoded file URL, name and user token, and
 * posts the iframe load. The built URL is kept in transformUrl so load errors can report it with
 * the token masked, and release stops and destroys the WebView.
 */
package com.renvivex.eclass.studentzone.ui.widget.resource.office

import android.content.Context
import android.content.pm.ApplicationInfo
import android.net.http.SslError
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.CatchExceptionUploadUtils
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.ui.widget.resource.TaskResourceListener

import java.net.URLEncoder

class OfficeFileView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    private var titleHeaderBarLayout: View? = null
    private lateinit var mTitleTextView: TextView
    private lateinit var mWebView: WebView
    private var mIsLayout = false
    private var mListener: TaskResourceListener? = null
    /**
     * Last viewer URL built by loadOnlineRes, with the raw token in it. Every read in this class
     * masks the token before reporting.
     */
    private var transformUrl: String? = null

    companion object {
        const val TAG = "OfficeFileView"
        const val UTF_8 = "UTF-8"
    }

    /**
     * initView must finish before any public method is called, because mTitleTextView and mWebView
     * are lateinit and only assigned there.
     */
    init {
        initHandler()
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_office_file_view, this, true)

        // The click is forwarded only if setPlayListener has been called; otherwise it does
        // nothing.
        findViewById<View>(R.id.view_close_view).setOnClickListener {
            mListener?.onCloseWin()
        }
        mTitleTextView = findViewById<TextView>(R.id.text_view_file_name)
        titleHeaderBarLayout = findViewById(R.id.rlHeaderLayout)
        mWebView = findViewById(R.id.webView)
        mWebView.setBackgroundColor(resources.getColor(R.color.transparent))
        val mWebViewSetting = mWebView.settings
        mWebViewSetting.useWideViewPort = true
        initWebView(mWebView)

        mWebView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself on its first callback, so the size is applied
                    // once and later layout passes keep it. On a 1080x1920 display the params
                    // become 1080x1920, which loadOnlineRes then uses as its default iframe size.
                    mWebView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val dm = resources.displayMetrics
                    val layoutParams = mWebView.layoutParams
                    layoutParams.width = dm.widthPixels
                    layoutParams.height = dm.heightPixels
                    mWebView.layoutParams = layoutParams

                    mIsLayout = true
                }
            }
        )

    }



    fun release() {
        // Any exception from stopping or destroying is logged rather than thrown. A destroyed
        // WebView must not be loaded again.
        try {
            if (mWebView != null) {
                mWebView.stopLoading()
                mWebView.destroy()
            }
        } catch (e: Exception) {
            Logger.e(TAG, e.toString())
        }
    }

    private fun initWebView(webView: WebView) {
        webView.isVerticalScrollBarEnabled = false

        webView.setNetworkAvailable(false)

        // Remote debugging is turned on only when the app's debuggable flag is set.
        WebView.setWebContentsDebuggingEnabled((webView.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.setJavaScriptEnabled(true) // 起用js
        settings.setMediaPlaybackRequiresUserGesture(false)
        settings.setPluginState(WebSettings.PluginState.ON) // 启用flash
        settings.setUseWideViewPort(true) // 将图片调整到适合WebView的大小
        settings.setLoadWithOverviewMode(true) // 缩放至屏幕的大小
        settings.setSupportZoom(true) // 支持缩放，默认为true
        settings.setBuiltInZoomControls(true) // 设置内置的缩放控件
        settings.setDisplayZoomControls(false) // 隐藏原生的缩放控件
        // 缓存
        settings.setAppCacheEnabled(true)
        settings.domStorageEnabled = true
        // Cached resources are used even if expired, and the network only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)

        // 50 * 1024 * 1024 = 52,428,800 bytes for the app cache.
        settings.setAppCacheMaxSize(50 * 1024 * 1024)
        settings.allowFileAccess = true
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.loadsImagesAutomatically = true
        settings.defaultTextEncodingName = UTF_8
        webView.settings.defaultTextEncodingName = UTF_8
        // Each override only logs or reports, then defers to the default WebViewClient behaviour.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                Log.i(TAG, "shouldOverrideUrlLoading ${request?.url}")
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // WebResourceError.getDescription needs API 23, so older devices report nothing.
                // Masking turns "&token=abc&viewType=0" into "&token=***&viewType=0", stopping at
                // & or '. If the description is null, the first part of the message is the text
                // "null".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val maskedUrl = transformUrl?.replace(Regex("token=[^&']*"), "token=***")
                    CatchExceptionUploadUtils.uploadException(error?.description?.toString().toString()
                            + "\n" + maskedUrl.toString(), maskedUrl.orEmpty(), error?.description?.toString() ?: "")
                    Logger.e(TAG, "onReceivedError ${error?.description?.toString()}")
                }
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                Logger.i(TAG, "onReceivedHttpError ${errorResponse?.data}")
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?,
            ) {
                Logger.i(TAG, "onReceivedSslError ${error?.primaryError}")
                // The default handling cancels the load on an SSL error, so the page stays
                // unloaded.
                super.onReceivedSslError(view, handler, error)
            }
        }


    }



    fun loadOnlineRes(
        url: String,
        resName: String,
        bgResId: Int? = null,
        width: Int? = null,
        height: Int? = null,
        supportHD: Boolean = false
    ) {
        // url, resName and token are each UTF-8 URL-encoded so characters such as & or spaces
        // cannot break the query. For example, "a b.docx" becomes "a+b.docx", and a missing token
        // becomes an empty value.
        transformUrl =  "https://office-viewer.example/html/view?appCode=APP_CODE_PLACEHOLDER&fileSrc=${URLEncoder.encode(url, "utf-8")}&fileName=${URLEncoder.encode(resName, "utf-8")}&token=${URLEncoder.encode(UserRepository.currentUserToken.orEmpty(), "utf-8")}&viewType=0"
        if (supportHD) {
            transformUrl = "$transformUrl&isHD=1"
        }

        // post queues the work behind pending layout. A null width or height then falls back to
        // the current layout params: the display size if the global layout callback has already
        // run, otherwise the values from the layout file.
        mWebView!!.post {
            val finalHeight = height ?: mWebView!!.layoutParams.height
            val finalWidth = width ?: mWebView!!.layoutParams.width
            generateHtmlData(
                mWebView,
                "<iframe src='$transformUrl' width='$finalWidth' height='$finalHeight'></iframe>",
                bgResId
            )
        }
    }

    fun setPlayListener(listener: TaskResourceListener) {
        this.mListener = listener
    }

    private fun generateHtmlData(
        webView: WebView,
        iframe: String,
        bgResId: Int? = null
    ) {
        try {
            // bgResId must name a color resource. If it does not, getColor throws, the exception
            // is logged below, and nothing is loaded.
            if (bgResId == null) {
                webView.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
            } else {
                webView.setBackgroundColor(ContextCompat.getColor(context, bgResId))
            }
            val text = "<html><head></head><body><div class='office'>$iframe</div></body></html>"
            // the user token is masked before logging
            Logger.i(TAG, text.replace(Regex("token=[^&']*"), "token=***"))
            // The HTML is loaded inline with empty base and history URLs; only the iframe fetches
            // from the network.
            webView.loadDataWithBaseURL(
                "",
                text,
                "text/html; charset=UTF-8",
                UTF_8,
                ""
            )
        } catch (e: Exception) {
            Log.e(TAG, e.toString())
        }
    }

    fun setDisplayName(resName: String) {
        mTitleTextView.text = resName
    }

    fun hideTitleBar() {
        // GONE also removes the header's space from the layout.
        titleHeaderBarLayout?.visibility = View.GONE
    }

    private fun initHandler() {}

}
