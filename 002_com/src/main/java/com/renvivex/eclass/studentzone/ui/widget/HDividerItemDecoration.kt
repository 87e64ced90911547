/*
 * Paints solid divider strips along the edges of RecyclerView items. The Paint and strip thickness
 * are fixed once at construction. onDraw then walks the attached children on every frame and draws
 * rectangles inside each child's bounds.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView

/**
 * 页面中使用RecyclerView进行显示时，
 * 使用该HDividerItemDecoration对分隔线进行装饰
 */
class HDividerItemDecoration(pContext: Context, dividerHeight: Int, @ColorRes colorResId: Int) : RecyclerView.ItemDecoration() {

    private val mPaint: Paint
    private val mDividerHeight: Float

    init {
        mPaint = Paint()
        mPaint.isAntiAlias = true
        mPaint.color = ContextCompat.getColor(pContext, colorResId)
        this.mDividerHeight = dividerHeight.toFloat()
    }

    /**
     * onDraw runs before the items are drawn, and every strip lies inside a child's bounds. A
     * child with an opaque background therefore paints over its strips.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        // Only the currently attached children are counted, not every item in the adapter.
        val childCount = parent.childCount

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val top = child.top.toFloat()
            val left = child.left.toFloat()
            val bottom = child.bottom.toFloat()
            val right = child.right.toFloat()

            // With 4 children, indices 0 and 1 get bottom, left and right strips, index 2 gets
            // only left and right strips, and index 3 gets none.
            if (i < childCount - 1) {
                mPaint.style = Paint.Style.FILL
                if (i < childCount - 2) {
                    c.drawRect(left, child.bottom - mDividerHeight, right, bottom, mPaint)
                }
                // The left strip stops one divider height above the bottom, while the right strip
                // runs all the way to the bottom.
                c.drawRect(left, top, left + mDividerHeight, child.bottom - mDividerHeight, mPaint)
                c.drawRect(right - mDividerHeight, top, right, bottom, mPaint)
            }
        }
    }
}
