/*
 * A ScrollView that passes each new vertical scroll offset to an optional listener and drops the
 * horizontal one.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class ObservableScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    /**
     * While this is null, scroll changes are not reported.
     */
    var listener: IScrollListener? = null

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.onScrollChanged(t)
    }

    interface IScrollListener {
        fun onScrollChanged(y: Int)
    }
}
