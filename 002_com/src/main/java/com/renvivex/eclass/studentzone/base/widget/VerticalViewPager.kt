/*
 * Makes a ViewPager page vertically by swapping touch axes before the base class sees them, and by
 * repositioning pages along y with a transformer.
 */
package com.renvivex.eclass.studentzone.base.widget

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * viewPager 垂直翻页
 */
@Suppress("unused")
class VerticalViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : ViewPager(context, attrs) {

    init {
        setPageTransformer(false, DefaultTransformer())
    }

    private fun swapXY(ev: MotionEvent): MotionEvent {
        val width = width.toFloat()
        val height = height.toFloat()

        // Maps y onto the x range and x onto the y range, scaled by width and height. Applying it
        // twice restores the original point, which onInterceptTouchEvent relies on.
        val newX = ev.y / height * width
        val newY = ev.x / width * height
        ev.setLocation(newX, newY)
        return ev
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val res = super.onInterceptTouchEvent(swapXY(ev))
        swapXY(ev) // return touch coordinates to original reference frame for any child views
        return res
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return super.onTouchEvent(swapXY(ev))
    }

    inner class DefaultTransformer : ViewPager.PageTransformer {
        override fun transformPage(page: View, position: Float) {
            // Cancels the pager's horizontal offset and shifts each page by its height instead;
            // position 1 lies one page below.
            page.translationX = page.width * -position
            val yPosition = position * page.height
            page.translationY = yPosition
        }
    }
}
