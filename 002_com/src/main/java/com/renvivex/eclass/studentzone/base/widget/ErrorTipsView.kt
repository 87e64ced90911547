/*
 * Inflates a tips layout into this frame and offers setters for the message text, an icon drawn
 * above it, and the reload button's visibility. Reload clicks go to a single stored callback.
 */
package com.renvivex.eclass.studentzone.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.base.R

import kotlinx.android.synthetic.main.layout_error_tips_view.view.*

class ErrorTipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_error_tips_view, this, true)
        // The lambda reads reloadListener only when clicked, so a listener set later with
        // setOnReloadListener still runs. Until one is set, a click does nothing.
        textViewReload.setOnClickListener { reloadListener?.invoke() }
    }

    private var reloadListener: (() -> Unit)? = null

    fun setTips(tips: String) {
        textViewTips.text = tips
    }

    fun setIcon(iconRes: Int) {
        textViewTips.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0)
    }

    fun setReloadVisibility(visibility: Int) {
        textViewReload.setVisibility(visibility)
    }

    fun setOnReloadListener(onReloadListener: () -> Unit) {
        this.reloadListener = onReloadListener
    }
}
