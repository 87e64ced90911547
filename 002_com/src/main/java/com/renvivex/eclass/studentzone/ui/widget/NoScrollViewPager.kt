/*
 * A ViewPager whose paging by swipe stays off until setScollEnable(true) is called. While it is
 * off, it never intercepts touches from its children and never drags pages on its own touches.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 禁止滑动的ViewPager
 */
class NoScrollViewPager @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null,
    style: Int = 0
) : ViewPager(context, attributeSet) {

    /**
     * Starts as false, so a new pager ignores swipes until it is enabled.
     */
    private var isScroll: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (isScroll) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (isScroll) {
            super.onTouchEvent(ev)
        } else {
            // Returning true consumes the touch, so it does not go back up to the parent, while
            // skipping super means no page drag starts.
            true
        }
    }

    fun setScollEnable(enable: Boolean) {
        this.isScroll = enable
    }

}
