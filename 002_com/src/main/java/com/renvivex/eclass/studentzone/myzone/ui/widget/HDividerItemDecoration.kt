/*
 * Paints solid strips in one color and thickness along the edges of a RecyclerView's visible
 * children on each onDraw pass. Side strips go on every child except the last, and bottom strips
 * go only on the earlier children.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView

class HDividerItemDecoration(pContext: Context, divideWidth: Int,
    @ColorRes dividerColorRes: Int) :
    RecyclerView.ItemDecoration()

{
    private val paint = Paint()
    private val dividerWidth: Float

    init {
        paint.run {
            isAntiAlias = true
            color = ContextCompat.getColor(pContext, dividerColorRes)
        }
        dividerWidth = divideWidth.toFloat()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val size = parent.childCount
        for (i in 0 until size) {
            var child = parent.getChildAt(i)
            // Despite its name, left holds the child's top edge, and it is the upper bound of both
            // side strips.
            var left = child.top.toFloat()
            var bottom = child.bottom.toFloat()
            var posLe = child.left.toFloat()
            var posRe = child.right.toFloat()
            // The last visible child gets no strips at all.
            if (i < size -1){
                paint.style = Paint.Style.FILL
                // 填充底部 因为圆角背景
                if(i <  size - 2){
                    // Only children before the last two get a bottom strip; with 5 visible
                    // children, indexes 0 to 2 get one and index 3 gets only its sides.
                    c.drawRect(posLe,child.bottom - dividerWidth, posRe,bottom, paint)
                }
                // 填充左右
                c.drawRect(posLe,left, posLe + dividerWidth,child.bottom - dividerWidth,paint)
                // The right strip runs down to the bottom edge, while the left strip stops
                // dividerWidth short of it.
                c.drawRect(posRe - dividerWidth,left, posRe,bottom, paint)
            }
        }
    }

}
