package com.lantara.xizhi_ui_lib

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

/**
 * A LinearLayout that never takes its children's touches for itself: taps and scrolls go to the
 * child under the finger.
 */
class NoInterceptLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = false
}
