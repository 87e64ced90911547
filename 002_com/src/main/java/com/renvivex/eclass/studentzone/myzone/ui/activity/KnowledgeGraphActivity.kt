/*
 * Shows a web page inside a secondary title bar: a fixed title in the center, and on the right a
 * time-range label and an all-knowledge switch. getRightView and getBodyView fill the lateinit
 * fields, so they must run before onCreate reaches the observer and setWebView call that use them.
 * Picking a time range from the popup or flipping the switch writes straight to
 * KnowledgeGraphViewModel, and the label follows currentTimeLabel. The view model also holds the
 * WebView, loads the graph data, and is told through autoInject each time a page finishes loading.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import com.renvivex.eclass.studentzone.activity.SecondaryBaseActivity
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.common.utils.CookieUtil
import com.renvivex.eclass.studentzone.myzone.ui.widget.DownwardPopupWindow
import com.renvivex.eclass.studentzone.myzone.viewmodel.KnowledgeGraphViewModel
import com.renvivex.eclass.studentzone.repository.UserRepository

class KnowledgeGraphActivity : SecondaryBaseActivity() {

    companion object {

        fun start(context: Context) {
            with(context) {
                startActivity(Intent(context, KnowledgeGraphActivity::class.java))
            }
        }
    }

    /**
     * Resolved lazily through viewModelDelegate, so the first use below creates or fetches the
     * instance.
     */
    private val viewModel: KnowledgeGraphViewModel by viewModelDelegate(KnowledgeGraphViewModel::class)

    private lateinit var webView: WebView

    private lateinit var timeRangeView: TextView
    private lateinit var switch: Switch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the right-bar label in step with the view model, so a range chosen in the popup
        // shows up here only after the view model updates currentTimeLabel.
        viewModel.currentTimeLabel.observe(this, Observer {
            timeRangeView.setText(it)
        })
        // webView is set in getBodyView, so this needs the body view to exist by now, or the
        // lateinit access throws.
        viewModel.setWebView(webView)
        viewModel.loadGraphData()
    }

    override fun getCenterView(): View {
        return TextView(this).apply {
            setText(R.string.zone_knowledge_graph)
            setTextColor(ContextCompat.getColor(context, R.color.textPrimary))
            // The title size is given in sp, so it scales with the user's font setting.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.33f)
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun getRightView(): View {
        // The layout is inflated with no parent, so layout params are set by hand for the
        // RelativeLayout title bar.
        return View.inflate(this, R.layout.view_knowledge_graph_bar_right, null).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            timeRangeView = findViewById(R.id.time_range_view)
            switch = findViewById(R.id.all_knowledge_switcher)
            timeRangeView.setOnClickListener {
                showPopupWindow()
            }
            // Only the view model's flag is updated here; the page is not reloaded directly.
            switch.setOnCheckedChangeListener { _, isChecked ->
                viewModel.allKnowledge = isChecked
            }
        }
    }

    private fun showPopupWindow() {
        // The label stays marked selected while the popup is open, and the dismiss listener clears
        // it.
        timeRangeView.isSelected = true
        DownwardPopupWindow(this).apply {
            // The popup is filled with the view model's labels, and the current index is marked.
            showItems(viewModel.timeRangeLabels, viewModel.timeRangeIndex)
            // Receives the chosen index.
            setListener { viewModel.timeRangeIndex = it }
            showAtAnchor(timeRangeView)
            setOnDismissListener {
                timeRangeView.isSelected = false
            }
        }
    }

    override fun getBodyView(): View {
        // Runs before the WebView is created and before loadUrl, so whatever it sets for the token
        // is in place for the first request.
        CookieUtil.syncToken(this, UserRepository.getCachedToken())
        return KnowledgeWebView(this).apply {
            webView = this
            loadUrl("https://school.example//student/app/knowledge")
        }
    }

    /**
     * An inner class so the page-finished callback can reach the activity's viewModel.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private inner class KnowledgeWebView(context: Context) : WebView(context) {
        init {
            with(settings) {
                javaScriptEnabled = true
                defaultTextEncodingName = "utf-8"
                setJavaScriptCanOpenWindowsAutomatically(true)
                domStorageEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = true
                allowFileAccessFromFileURLs = false
                allowFileAccess = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // mixedContentMode exists only from Lollipop on, so older devices skip it.
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
                // This is the static WebView switch, so it affects every WebView in the process;
                // it is on only when the app is built as debuggable.
                setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                saveFormData = true
                setSupportZoom(true)
                setAppCacheEnabled(true)
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                blockNetworkImage = false
                databaseEnabled = true
                mediaPlaybackRequiresUserGesture = false
            }

            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Set after every finished page, later navigations included, not just the
                    // first load.
                    viewModel.autoInject = true
                }
            }
        }
    }

    /**
     * No extra layout is added for this screen.
     */
    override fun getExtraLayoutRes(): Int? {
        return null
    }

    override fun getStatusBarColor(): Int {
        return Color.WHITE
    }

}
