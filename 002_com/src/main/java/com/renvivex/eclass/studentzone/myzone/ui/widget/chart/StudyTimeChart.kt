/*
 * Draws a weekly study-time line chart by hand. setData copies the values and resets the point
 * list. onDraw then lays out the points once per data set in updatePoints, and paints the dashed
 * grid lines, the polyline, the dots and the labels in that order. All drawing shares one Paint,
 * whose style, width, dash effect and colour each step sets for itself. Values are scaled against
 * the largest value seen, so the highest point touches the top of the plot area.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.util.AttributeSet
import android.view.View
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.vo.zone.WeeklyStudyTimeVO

class StudyTimeChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, def: Int = 0) :
    View(context, attrs, def) {

    /**
     * Only ever raised, never reset, so it holds the largest value from every setData call so far.
     */
    private var maxValue = 0f
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dataList = mutableListOf<WeeklyStudyTimeVO.StudyTimeVO>()
    /**
     * Screen positions, one per item. A first point at x 0 marks the layout as not yet computed.
     */
    private val points = mutableListOf<Point>()
    private val dashEffect = DashPathEffect(floatArrayOf(5f, 5f, 5f, 5f), 1f)
    private val path = Path()

    init {
        linePaint.color = context.resources.getColor(R.color.primary)
        linePaint.strokeWidth = 1f

        // Converts the sp size to pixels. drawLabels uses the same conversion for its vertical
        // spacing.
        textPaint.textSize = DensityUtils.sp2px(context, 13.33f).toFloat()
        textPaint.color = context.resources.getColor(R.color.textTertiary)
    }

    fun setData(dataList: List<WeeklyStudyTimeVO.StudyTimeVO>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        points.clear()
        for (studyTimeVO in dataList) {
            maxValue = if (maxValue < studyTimeVO.value) studyTimeVO.value else maxValue
            points.add(Point(0, 0))
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        updatePoints()
        drawGrid(canvas)
        drawLine(canvas)
        drawDots(canvas)
        drawLabels(canvas)
    }

    private fun drawGrid(canvas: Canvas?) {
        // Integer fifths of the height. The four dashed lines sit at roughly the top and bottom of
        // the plot area used by updatePoints, plus two between.
        val unitY = height / 5
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = 1f
        linePaint.pathEffect = dashEffect

        for (i in 1..4) {
            canvas?.drawLine(0f, (unitY * i).toFloat(), width.toFloat(), (unitY * i).toFloat(), linePaint)
        }
    }

    private fun updatePoints() {
        if (points.isEmpty()) return
        // Positions are computed on the first draw after setData and reused afterwards, even if
        // the view size changes later.
        if (points[0].x != 0) return

        // For width 300 and height 250 the plot area is left 20, right 280, top 50 and bottom 200.
        // A value equal to max lands at y 50 and a zero lands at y 200. A max of 0 is treated as 1
        // to avoid dividing by zero.
        val max = if (maxValue == 0f) 1f else maxValue
        val left = width.toFloat() / 15
        val right = width.toFloat() - width.toFloat() / 15
        val top = height.toFloat() / 5
        val bottom = height.toFloat() - height.toFloat() / 5
        val h = bottom - top
        val minus = right - left

        val count = dataList.size

        // Seven items spread 260 px over six gaps of about 43 px each. With a single item this
        // result is unused, because the loop runs no steps.
        val unitX = minus / (count - 1)

        points[0].x = left.toInt()
        points[0].y = (bottom - dataList[0].value / max * h).toInt()
        for (index in 1 until count) {
            points[index].x = (left + unitX * index).toInt()
            points[index].y = (bottom - dataList[index].value / max * h).toInt()
        }
    }

    private fun drawLine(canvas: Canvas?) {
        if (dataList.isEmpty()) return

        path.reset()
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = 3f
        // Clears the dash effect that drawGrid left on the shared paint.
        linePaint.pathEffect = null

        path.moveTo(points[0].x.toFloat(), points[0].y.toFloat())
        for (index in 1 until dataList.size) {
            path.lineTo(points[index].x.toFloat(), points[index].y.toFloat())
        }
        canvas?.drawPath(path, linePaint)
    }

    private fun drawDots(canvas: Canvas?) {
        if (points.isEmpty()) return

        linePaint.style = Paint.Style.FILL

        // All but the last point are drawn as rings: a 6 px primary disc overlaid with a 4 px
        // white one. The last point stays a solid primary disc.
        val size = points.size - 1
        for (i in 0 until size) {
            linePaint.color = context.resources.getColor(R.color.primary)
            canvas?.drawCircle(points[i].x.toFloat(), points[i].y.toFloat(), 6f, linePaint)

            linePaint.color = context.resources.getColor(R.color.white)
            canvas?.drawCircle(points[i].x.toFloat(), points[i].y.toFloat(), 4f, linePaint)
        }

        linePaint.color = context.resources.getColor(R.color.primary)
        canvas?.drawCircle(points[points.size - 1].x.toFloat(), points[points.size - 1].y.toFloat(), 6f, linePaint)
    }

    private fun drawLabels(canvas: Canvas?) {
        if (dataList.isEmpty()) return
        // Only the last item's value is printed. It is truncated to a whole number, given the 分
        // suffix, and centred one text size above its point.
        val text = dataList[dataList.size - 1].value.toInt().toString() + "分"
        val labelTextSize = DensityUtils.sp2px(context, 13.33f)
        canvas?.drawText(
            text,
            0,
            text.length,
            (-(textPaint.measureText(text) / 2)) + points[dataList.size - 1].x,
            points[dataList.size - 1].y.toFloat() - labelTextSize,
            textPaint
        )

        // Each key is centred under its point, just below the plot bottom, at height minus a fifth
        // plus the text size plus 10 px.
        for (i in points.indices) {
            val key = dataList[i].key
            canvas?.drawText(
                key,
                0,
                key.length,
                (-(textPaint.measureText(key) / 2)) + points[i].x,
                height.toFloat() - height / 5 + labelTextSize + 10,
                textPaint
            )
        }
    }

    companion object
}
