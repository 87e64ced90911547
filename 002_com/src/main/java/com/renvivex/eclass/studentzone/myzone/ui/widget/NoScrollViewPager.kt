/*
 * A ViewPager whose swipe paging stays off until setScollEnable(true) is called; the touch
 * overrides leave setting pages from code unaffected.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class NoScrollViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ViewPager(context, attrs) {

    private var isCanScroll = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // While paging is off, returning false lets child views keep their touches instead of the
        // pager starting a drag.
        return if (isCanScroll){
            super.onInterceptTouchEvent(ev)
        }else{
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (isCanScroll){
            super.onTouchEvent(ev)
        }else{
            // Consumes the event without moving pages, so it goes no further.
            true
        }
    }

    fun setScollEnable(canScroll: Boolean){
        isCanScroll = canScroll
    }
}
