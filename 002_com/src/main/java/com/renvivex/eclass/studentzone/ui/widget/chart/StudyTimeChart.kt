/*
 * Draws a simple line chart directly on a Canvas. setData copies the entries and resets one
 * placeholder Point per entry, then calls invalidate. On the next onDraw, buildPointIfNeeded
 * converts the values into pixel positions inside the view's inner box. The drawing steps then
 * read those positions to draw dashed dividers, the polyline, the point markers and the text
 * labels. All shape drawing shares one Paint, so each step sets the style, width and effect it
 * needs before drawing.
 */
package com.renvivex.eclass.studentzone.ui.widget.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.vo.zone.WeeklyStudyTimeVO

class StudyTimeChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dataList = mutableListOf<WeeklyStudyTimeVO.StudyTimeVO>()
    /**
     * Largest value passed to any setData call; nothing in this class lowers it, so it also
     * remembers values from earlier data sets.
     */
    private var maxHeight = 0f
    /**
     * Pixel positions, one per entry in dataList. They hold (0,0) until buildPointIfNeeded fills
     * them, and an x of 0 at index 0 marks them as not yet built.
     */
    private val pointList = mutableListOf<Point>()
    /**
     * Dashes of 5 px on and 5 px off, used only for the horizontal dividers.
     */
    private val pathEffect: PathEffect =
        DashPathEffect(floatArrayOf(DASH_INTERVAL, DASH_INTERVAL, DASH_INTERVAL, DASH_INTERVAL), DASH_PHASE)
    private val valuePath = Path()


    init {
        paint.color = context.resources.getColor(R.color.primary)
        paint.strokeWidth = DASH_WIDTH
        textPaint.textSize = DensityUtils.sp2px(context, 13.33f).toFloat()
        textPaint.color = context.resources.getColor(R.color.textTertiary)
    }

    fun setData(dataList: List<WeeklyStudyTimeVO.StudyTimeVO>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        pointList.clear()
        dataList.forEach {
            maxHeight = if (maxHeight < it.value) it.value else maxHeight
            pointList.add(Point(0, 0))
        }
        invalidate()
    }

    /**
     * Points must be built before any draw step reads them. The order of the steps also matters:
     * drawLine clears the dash effect that drawDivider set, and drawPoints relies on that cleared
     * state.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        buildPointIfNeeded()
        drawDivider(canvas)
        drawLine(canvas)
        drawPoints(canvas)
        drawText(canvas)
    }

    private fun drawDivider(canvas: Canvas?) {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = DASH_WIDTH
        paint.pathEffect = pathEffect
        // This uses integer division. For example, a height of 500 gives steps of 100, and lines
        // are drawn at 100, 200, 300 and 400; the top and bottom edges are not drawn.
        val intervalHeight = height / DIVIDER_COUNT
        for (i in 1 until DIVIDER_COUNT) {
            canvas?.drawLine(0f, i * intervalHeight.toFloat(), width.toFloat(), i * intervalHeight.toFloat(), paint)
        }
    }

    private fun drawLine(canvas: Canvas?) {
        if (dataList.isEmpty()) return
        valuePath.reset()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = LINE_WIDTH
        paint.pathEffect = null
        valuePath.moveTo(pointList[0].x.toFloat(), pointList[0].y.toFloat())
        for (i in 1 until dataList.size) {
            valuePath.lineTo(pointList[i].x.toFloat(), pointList[i].y.toFloat())
        }
        canvas?.drawPath(valuePath, paint)
    }

    // Points are laid out once, on the first draw after setData
    private fun buildPointIfNeeded() {
        if (pointList.isEmpty() || pointList[0].x != 0) return
        var max = maxHeight
        // When every value is 0, max would be 0 and the division would fail, so 1 is used and all
        // points sit on the bottom edge.
        if (max == 0f) max = 1f
        // The inner box leaves margins of 1/15 of the width on each side and 1/5 of the height at
        // the top and bottom.
        val left = width / 15f
        val right = width - width / 15f
        val top = height / 5f
        val bottom = height - height / 5f
        val yAxis = bottom - top
        // For example, width 300 and height 500 give left 20, right 280, bottom 400 and yAxis 300.
        // With 7 entries the step is 260 / 6 ≈ 43.3 px, and a value of 30 against a max of 60
        // lands at y = 400 − 0.5 × 300 = 250.
        val interval = (right - left) / (dataList.size - 1)
        pointList[0].x = left.toInt()
        pointList[0].y = (bottom - dataList[0].value / max * yAxis).toInt()
        for (i in 1 until dataList.size) {
            pointList[i].x = (interval * i + left).toInt()
            pointList[i].y = (bottom - dataList[i].value / max * yAxis).toInt()
        }
    }

    private fun drawPoints(canvas: Canvas?) {
        if (pointList.isEmpty()) return
        paint.style = Paint.Style.FILL
        // Each point except the last becomes a ring: a primary-colored circle of radius 6 covered
        // by a white circle of radius 4. The last point is a solid dot.
        for (i in 0 until pointList.size - 1) {
            paint.color = context.resources.getColor(R.color.primary)
            canvas?.drawCircle(pointList[i].x.toFloat(), pointList[i].y.toFloat(), POINT_CIRCLE, paint)
            paint.color = context.resources.getColor(R.color.white)
            canvas?.drawCircle(pointList[i].x.toFloat(), pointList[i].y.toFloat(), POINT_CIRCLE_INTERVAL, paint)
        }
        paint.color = context.resources.getColor(R.color.primary)
        canvas?.drawCircle(pointList[pointList.size - 1].x.toFloat(), pointList[pointList.size - 1].y.toFloat(), POINT_CIRCLE, paint)
    }

    private fun drawText(canvas: Canvas?) {
        if (dataList.isEmpty()) return
        // Only the last entry's value is printed. It is truncated to an integer, given a unit
        // suffix, and centered one text size above its point.
        val topText = "${dataList[dataList.size - 1].value.toInt()}分"
        val topPadding = DensityUtils.sp2px(context, 13.33f)
        canvas?.drawText(topText,
                0,
                topText.length,
                pointList[dataList.size - 1].x + (-textPaint.measureText(topText) / 2),
                pointList[dataList.size - 1].y - topPadding.toFloat(),
                textPaint)
        // Each entry's key is centered under its point's x. The keys share one baseline just below
        // the inner box, offset by the text size plus 10 px.
        pointList.forEachIndexed { index, _ ->
            val text = dataList[index].key
            canvas?.drawText(text,
                    0,
                    text.length,
                    -textPaint.measureText(text) / 2 + pointList[index].x,
                    height.toFloat() - height / 5 + topPadding + 10,
                    textPaint)
        }
    }

    companion object {
        const val DASH_INTERVAL = 5f
        const val DASH_PHASE = 1f
        const val DASH_WIDTH = 1f
        const val DIVIDER_COUNT = 5
        const val LINE_WIDTH = 3f
        const val POINT_CIRCLE = 6f
        const val POINT_CIRCLE_INTERVAL = 4f
    }

}
