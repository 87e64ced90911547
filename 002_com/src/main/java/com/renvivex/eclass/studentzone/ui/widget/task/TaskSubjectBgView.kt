/*
 * Draws a subject background card in two layers. The first is a rounded shape filled with bgColor.
 * The second is a narrow strip in typeColor along the left edge. Both colours start as white and
 * are replaced through setColor, which redraws the view.
 */
package com.renvivex.eclass.studentzone.ui.widget.task

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.View

import com.renvivex.eclass.studentzone.R

class TaskSubjectBgView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        style: Int = 0
) : View(context, attrs, style) {

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var bgColor = ResourcesCompat.getColor(resources, R.color.white, null)
    private var typeColor = ResourcesCompat.getColor(resources, R.color.white, null)
    private var smallRadius = resources.getDimension(R.dimen.item_not_done_task)
    private var radius = resources.getDimension(R.dimen.item_not_done_task_bg)
    /**
     * Path.addRoundRect reads these values as x/y pairs for the top-left, top-right, bottom-right
     * and bottom-left corners. That gives small, large, square and small corners. They are fixed
     * when the view is built.
     */
    private val radiusArray = floatArrayOf(smallRadius, smallRadius, radius, radius, 0f, 0f, smallRadius, smallRadius)

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        val path = Path()
        val f = RectF(0f, 0f, width.toFloat(), height.toFloat())
        path.addRoundRect(f, radiusArray, Path.Direction.CW)
        bgPaint.color = bgColor
        canvas?.drawPath(path, bgPaint)

        bgPaint.color = typeColor
        // The strip is 2 × smallRadius wide, and its corner radius is smallRadius. If smallRadius
        // is 4, the strip is 8 wide with both ends fully rounded.
        val typeRect = RectF(0f, 0f, smallRadius * 2, height.toFloat())
        canvas?.drawRoundRect(typeRect, smallRadius, smallRadius, bgPaint)
    }

    /**
     * The first argument colours the strip and the second fills the background. Calling invalidate
     * schedules onDraw with the new colours.
     */
    fun setColor(color: Int, bgColor: Int) {
        this.typeColor = color
        this.bgColor = bgColor
        invalidate()
    }
}
