/*
 * A ScrollView that passes each new vertical scroll offset to an optional listener, after the base
 * class has handled the change.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class ObservableScrollView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0)
    : ScrollView(context, attributeSet, style) {
    var listener: IScrollListener? = null

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Only the new top offset t is reported; the horizontal and old values are dropped.
        listener?.onScrollChange(t)
    }

    interface IScrollListener {
        fun onScrollChange(y: Int)
    }
}
