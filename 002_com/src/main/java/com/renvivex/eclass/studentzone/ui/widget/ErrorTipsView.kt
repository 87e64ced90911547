/*
 * Shows an error message with an optional icon above it and a reload control, all inflated from
 * one layout into this FrameLayout. A click on the reload text runs the listener given to
 * setOnReloadListener, and reload() triggers that same click from code. Each setter looks up its
 * child by id on every call.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R

class ErrorTipsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private var onReloadListener: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_error_tips_view, this, true)
        findViewById<TextView>(R.id.textViewReload).setOnClickListener {
            onReloadListener?.invoke()
        }
    }

    fun setTips(tips: String) {
        findViewById<TextView>(R.id.textViewTips).text = tips
    }

    fun setIcon(iconResId: Int) {
        // The icon goes in the top slot, so it sits above the message; passing 0 removes it.
        findViewById<TextView>(R.id.textViewTips).setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0)
    }

    /**
     * Takes one of View.VISIBLE, INVISIBLE or GONE rather than a boolean.
     */
    fun setReloadVisibility(visible: Int) {
        findViewById<TextView>(R.id.textViewReload).visibility = visible
    }

    fun reload() {
        // Goes through the click handler set in init, so nothing happens until a listener is
        // registered.
        findViewById<TextView>(R.id.textViewReload).performClick()
    }

    fun setOnReloadListener(onReloadListener: () -> Unit) {
        this.onReloadListener = onReloadListener
    }
}
