/*
 * Makes ViewPager page vertically by swapping touch coordinates before the base class sees them
 * and by placing pages with a vertical page transformer.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 垂直的pager
 *
 */
class VerticalViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): ViewPager(context, attrs) {

    init {
        setPageTransformer(false, DefaultTransformer())
    }

    /**
     * Swaps the X and Y coordinates of your touch event.
     */
    private fun swapTouchEvent(event: MotionEvent): MotionEvent {
        val width = width.toFloat()
        val height = height.toFloat()

        // x becomes y rescaled from height to width, and y the reverse, so a vertical drag reads
        // as a horizontal swipe.
        event.setLocation(event.y / height * width, event.x / width * height)

        return event
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(swapTouchEvent(event))
        // The event is changed in place, so it is swapped back before it is dispatched on to child
        // views.
        swapTouchEvent(event)
        return intercepted
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return super.onTouchEvent(swapTouchEvent(ev))
    }

    internal inner class DefaultTransformer : PageTransformer {
        override fun transformPage(view: View, position: Float) {
            // Cancels the default horizontal slide and offsets pages by whole heights, so position
            // 1 sits one page below.
            view.translationX = view.width * -position
            view.translationY = position * view.height
        }
    }
}
