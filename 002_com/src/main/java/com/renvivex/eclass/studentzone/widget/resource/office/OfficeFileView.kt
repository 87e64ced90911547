/*
 * Shows an office document inside a WebView by loading a small HTML page whose iframe points at a
 * remote viewer URL. Inflation wires the close button to the listener, finds the title, header and
 * WebView, and applies the WebView settings and a logging client. A one-shot layout listener sizes
 * the WebView to the display, and loadFile later reads those layout params as the iframe size when
 * no explicit size is given. releaseResource tears the WebView down, and stopResource does
 * nothing.
 */
package com.renvivex.eclass.studentzone.widget.resource.office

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

import com.renvivex.eclass.client.view.resource.IResourceView
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.R
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.utils.CatchExceptionUploadUtils
import com.renvivex.eclass.studentzone.widget.resource.TaskResourceListener

import java.net.URLEncoder

class OfficeFileView(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs), IResourceView {

    companion object

    /**
     * Stays null until setPlayListener is called, so close clicks do nothing before then.
     */
    private var resourceListener: TaskResourceListener? = null
    private lateinit var webView: WebView
    private lateinit var titleTextView: TextView
    private var headerLayout: View? = null
    /**
     * Holds the last viewer URL built by loadFile, and error reports read it, so it is null before
     * the first load.
     */
    private var url: String? = null
    /**
     * Set true only after the first global layout has resized the WebView.
     */
    private var loaded = false

    init {
        setup()
        inflate()
    }

    private fun setup() {
    }

    private fun inflate() {
        // With attachToRoot true the layout's children are added to this RelativeLayout, and the
        // returned view is this layout.
        val view = LayoutInflater.from(context).inflate(R.layout.widget_office_file_view, this, true)
        view.findViewById<View>(R.id.view_close_view).setOnClickListener {
            resourceListener?.onCloseWin()
        }
        titleTextView = view.findViewById(R.id.text_view_file_name)
        headerLayout = view.findViewById(R.id.rlHeaderLayout)
        webView = view.findViewById(R.id.webView)
        webView.setBackgroundColor(resources.getColor(R.color.transparent))
        val webSettings = webView.settings
        webSettings.useWideViewPort = true//将图片调整到适合webView的大小
        // Passing true also clears disk files, so each view starts without previously cached
        // documents.
        webView.clearCache(true)
        configureWebView(webView)
        webView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself on its first callback, so sizing happens once and is
                // not repeated on later layouts.
                webView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val metrics = this@OfficeFileView.resources.displayMetrics
                val lp = webView.layoutParams
                // Uses the full display size regardless of the parent, so a 1080x1920 screen gives
                // 1080x1920 params that loadFile may later use as the iframe size.
                lp.width = metrics.widthPixels
                lp.height = metrics.heightPixels
                webView.layoutParams = lp
                loaded = true
            }
        })
    }

    /**
     * After this the WebView cannot be reused, so loadFile must not follow it, and any exception
     * is logged rather than rethrown.
     */
    fun destroyWebView() {
        try {
            if (webView != null) {
                webView.stopLoading()
                webView.destroy()
            }
        } catch (t: Exception) {
            Logger.error("OfficeFileView", t.toString())
        }
    }

    private fun configureWebView(webView: WebView) {
        webView.isVerticalScrollBarEnabled = false
        webView.setNetworkAvailable(false)
        // This is a static switch for every WebView in the process, and it is on only in
        // debuggable builds.
        WebView.setWebContentsDebuggingEnabled((webView.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        val settings = webView.settings
        settings.javaScriptEnabled = true///支持js
        settings.javaScriptEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false
        settings.pluginState = WebSettings.PluginState.ON///支持插件
        settings.useWideViewPort = true//将图片调整到适合webView的大小
        settings.loadWithOverviewMode = true // 缩放至屏幕的大小
        // 缩放操作
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.setAppCacheEnabled(true)// 设置H5的缓存打开
        settings.domStorageEnabled = true// 开启本地DOM存储
        // A cached copy is used whenever one exists, even if it is stale.
        settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK// 优先使用缓存
        // 50 * 1024 * 1024 = 52,428,800 bytes.
        settings.setAppCacheMaxSize((50 * 1024 * 1024).toLong())
        settings.allowFileAccess = true// 设置可以访问文件
        settings.javaScriptCanOpenWindowsAutomatically = true// 支持通过JS打开新窗口
        settings.loadsImagesAutomatically = true// 支持自动加载图片
        settings.defaultTextEncodingName = "UTF-8"
        webView.settings.defaultTextEncodingName = "UTF-8"//设置字符编码
        // Every override logs or reports and then calls super, so WebView's default handling is
        // kept.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                Log.i("OfficeFileView", "shouldOverrideUrlLoading ${request?.url}")
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError?) {
                // The description is read only on API 23 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The reported URL is the outer viewer URL from loadFile, not the failing
                    // request's URL.
                    CatchExceptionUploadUtils.reportResourceAccessFailed(
                            error?.description?.toString().toString() + "\n" + url.toString(),
                            url ?: "",
                            error?.description?.toString() ?: ""
                    )
                    Logger.error("OfficeFileView", "onReceivedError ${error?.description?.toString()}")
                }
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse?) {
                Logger.info("OfficeFileView", "onReceivedHttpError ${errorResponse?.data}")
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                Logger.info("OfficeFileView", "onReceivedSslError ${error?.primaryError}")
                // The default handler cancels the load, so SSL errors are only logged here.
                super.onReceivedSslError(view, handler, error)
            }
        }
    }

    /**
     * 开始加载数据
     * @param fileUrl 文件路径
     * @param resName 文件名称
     */
    fun loadFile(fileUrl: String, resName: String, backgroundColor: Int? = null, width: Int? = null, height: Int? = null, isHd: Boolean = false) {
        // A missing token becomes empty, so the token parameter is still sent.
        val token = UserRepository.getCachedToken() ?: ""
        // Each value is UTF-8 URL-encoded so it cannot break the query, for example "a&b c.docx"
        // becomes "a%26b+c.docx".
        url = "https://odviewer.renvivex.com/html/view?" +
                "appCode=easiclass-android" +
                "&fileSrc=${URLEncoder.encode(fileUrl, "utf-8")}" +
                "&fileName=${URLEncoder.encode(resName, "utf-8")}" +
                "&token=${URLEncoder.encode(token, "utf-8")}" +
                "&viewType=0"
        if (isHd) {
            url = "$url&isHD=1"
        }
        // Posting defers the layout-param read until the view's queue runs, and an explicit size
        // wins per axis, so width 800 with a null height gives width 800 and the params' height.
        webView.post {
            val webViewHeight = height ?: webView.layoutParams.height
            val webViewWidth = width ?: webView.layoutParams.width
            loadHtml(webView, "<iframe src='$url' width='$webViewWidth' height='$webViewHeight'></iframe>", backgroundColor)
        }
    }

    fun setPlayListener(listener: TaskResourceListener) {
        resourceListener = listener
    }

    private fun loadHtml(webView: WebView, html: String, backgroundColor: Int?) {
        try {
            // backgroundColor is a color resource id resolved through ContextCompat, and null
            // falls back to black.
            if (backgroundColor == null) {
                webView.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
            } else {
                webView.setBackgroundColor(ContextCompat.getColor(context, backgroundColor))
            }
            val htmlStr = "<html><head></head><body><div class='office'>$html</div></body></html>"
            // the user token is masked before logging
            Logger.info("OfficeFileView", htmlStr.replace(Regex("token=[^&']*"), "token=***"))
            webView.loadDataWithBaseURL("", htmlStr, "text/html; charset=UTF-8", "UTF-8", "")
        } catch (t: Exception) {
            // Failures go only to Log, not to Logger.
            Log.e("OfficeFileView", "$t")
        }
    }

    /**
     * 设置显示名称
     */
    fun setDisplayName(resName: String) {
        // loadFile does not touch the title, so callers set it separately here.
        titleTextView.text = resName
    }

    fun hideHeader() {
        // GONE also frees the header's space in the layout.
        headerLayout?.visibility = View.GONE
    }

    /**
     * Loading continues, since only releaseResource stops the WebView.
     */
    override fun stopResource() {}

    override fun releaseResource() = destroyWebView()
}
