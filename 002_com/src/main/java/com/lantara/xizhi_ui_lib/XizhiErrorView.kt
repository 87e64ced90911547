/*
 * Provides an error or empty-state panel that inflates an icon, a message and a retry label into
 * itself. XML attributes set the first icon and message. setType then swaps both from two maps
 * keyed by the TYPE_ constants. It shows the retry label only for the network-error type, and
 * clicks on that label call the lambda given to setOnRetryClickListener.
 */
package com.lantara.xizhi_ui_lib

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class XizhiErrorView(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * These constants are the keys of mIconMap and mMsgMap that setType looks up.
     */
    companion object {
        const val TYPE_404 = 1
        const val TYPE_NO_DATA = 2
        const val TYPE_NET_ERROR = 3
    }

    private val mIconMap = mapOf(
        TYPE_404 to R.drawable.xizhi_ui_error_view_404,
        TYPE_NO_DATA to R.drawable.xizhi_ui_error_view_no_data,
        TYPE_NET_ERROR to R.drawable.xizhi_ui_error_view_net_error,
    )

    private val mMsgMap = mapOf(
        TYPE_404 to R.string.xizhi_ui_404_hint,
        TYPE_NO_DATA to R.string.xizhi_ui_no_data_hint,
        TYPE_NET_ERROR to R.string.xizhi_ui_net_error_hint,
    )

    init {
        LayoutInflater.from(context).inflate(R.layout.xizhi_ui_error_view, this, true)
        // When an attribute is missing, msg or icon is null, so the view starts with no text or
        // image. The array is recycled only after both values are read.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.XizhiErrorView)

        val msg = ta.getString(R.styleable.XizhiErrorView_xizhi_error_view_msg)
        val icon = ta.getDrawable(R.styleable.XizhiErrorView_xizhi_error_view_icon)

        findViewById<ImageView>(R.id.iv_error).setImageDrawable(icon)

        val view = findViewById<TextView>(R.id.tv_error)
        view.text = msg

        ta.recycle()
    }

    /**
     * @param type 要展示的错误类型
     */
    fun setType(type: Int) {
        // An unknown type keeps the current icon and text but still hides the retry label.
        val iconResId = mIconMap[type]
        if (iconResId != null) {
            setImage(iconResId)
        }
        val msgResId = mMsgMap[type]
        if (msgResId != null) {
            setText(msgResId)
        }
        val view = findViewById<TextView>(R.id.tv_retry)
        view.visibility = if (type == TYPE_NET_ERROR) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun setImage(resId: Int) {
        val imageView = findViewById<ImageView>(R.id.iv_error)
        imageView.setImageResource(resId)
    }

    fun setText(resId: Int) {
        val hintView = findViewById<TextView>(R.id.tv_error)
        hintView.text = resources.getString(resId)
    }

    /**
     * Replaces any earlier retry listener. The label is clickable only while
     * setType(TYPE_NET_ERROR) keeps it visible.
     */
    fun setOnRetryClickListener(function: () -> Unit) {
        val tvRetry = findViewById<TextView>(R.id.tv_retry)
        tvRetry.setOnClickListener(RetryClickListener(function))
    }

    private class RetryClickListener(private val function: () -> Unit) : OnClickListener {

        override fun onClick(v: View?) {
            function.invoke()
        }
    }
}
