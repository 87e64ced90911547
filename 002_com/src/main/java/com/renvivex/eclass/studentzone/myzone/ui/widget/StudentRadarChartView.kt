/*
 * Draws a radar chart with a background of five concentric polygons, spokes and dimension labels,
 * then one outlined, half-filled polygon per data series with point markers, scaled so a value of
 * 100 reaches the outer ring. setData stores the chart data and redraws; onSizeChanged sets the
 * radius from the width, and onDraw draws nothing until both dimensions and a radius exist. After
 * enableSelection makes the view its own touch listener, a short tap is turned into a clockwise
 * angle from straight up and matched to a spoke. The selection setter then notifies the listener
 * and redraws, so the matching label turns bold and its points turn solid. Both draw helpers share
 * one paint and one path, and each sets the paint state it needs before drawing.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.ANTI_ALIAS_FLAG
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.myzone.vo.zone.StudentRadarChartVO
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class StudentRadarChartView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null,
    style: Int = 0
) : View(context, attributeSet, style), View.OnTouchListener {

    companion object {
        /**
         * Largest gap in degrees between the tap angle and a spoke angle that still selects that
         * spoke.
         */
        private const val MAX_DEGREE_MISTAKE = 10
        /**
         * A touch counts as a tap only if up follows down within this many milliseconds.
         */
        private const val CLICK_TIME_MAX = 100
        /**
         * With a 1000 px wide view the radius is 300 px, which leaves room for labels outside the
         * outer ring.
         */
        private const val RADIUS_PERCENTAGE = 0.3f

        /**
         * 背景多边形的层数
         */
        private const val COUNT = 5
        private const val LINE_WIDTH = 1.0f
        private const val VALUE_LINE_WIDTH = 3.0f
        private const val POINT_CIRCLE = 6.0f
        private const val POINT_CIRCLE_INTERVAL = 3.0f
    }

    private val lineColor: Int = resources.getColor(R.color.gray_ee)

    /**
     * 多边形背景、数值的连线、折线图数据点用此画笔
     */
    private val paint = Paint(ANTI_ALIAS_FLAG)

    private val textPaint = Paint(ANTI_ALIAS_FLAG)

    /**
     * 数据
     */
    private var data: StudentRadarChartVO = StudentRadarChartVO()

    /**
     * 连线路径
     */
    private val path = Path()

    /**
     * 多边形的半径
     * 当控件尺寸发生改变时，这个值会相应的改变
     */
    private var radius = 0f

    /**
     * Set on ACTION_DOWN together with lastX and lastY; onClick reads the down position, not the
     * up position.
     */
    private var downTime = 0L

    private var lastX = 0f

    private var lastY = 0f

    var listener: ISelectionListener? = null

    /**
     * -1 means nothing is selected; because an equal value returns early, the listener fires only
     * on a real change.
     */
    var selection: Int = -1
        set(value) {
            if (value == field) {
                return
            }
            field = value
            listener?.onSelect(value)
            invalidate()
        }

    fun setData(data: StudentRadarChartVO) {
        this.data = data
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // radius stays 0 until onSizeChanged has run.
        if (data.dimensions.isEmpty() || radius == 0f) {
            return
        }
        // 绘制多边形背景
        drawRadarLines(canvas)

        // 绘制评分数据部分
        val size = data.colors.size
        // Requires data.values to hold at least as many non-empty lists as there are colors, or
        // drawValues throws.
        for (i in 0 until size) {
            drawValues(canvas, data.colors[i], data.values[i])
        }
    }

    init {
        textPaint.let {
            it.textSize = DensityUtils.sp2px(context, 13.33f).toFloat()
            it.color = context.resources.getColor(R.color.textTertiary)
        }
    }

    fun enableSelection() {
        setOnTouchListener(this)
        // Moves from -1 to 0 on the first call, so the first dimension is selected and the
        // listener is notified.
        selection = 0
    }

    /**
     * 绘制多边形背景
     */
    private fun drawRadarLines(canvas: Canvas?) {
        paint.color = lineColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = LINE_WIDTH
        // 计算夹角弧度值
        val radian = Math.toRadians(360.0) / data.dimensions.size
        // 绘制放射线
        for (i in data.dimensions.indices) {
            val degree = radian * i
            val outX = width / 2 + radius * sin(degree).toFloat()
            val outY = height / 2 - radius * cos(degree).toFloat()
            canvas?.drawLine(width / 2f, height / 2f, outX, outY, paint)
            // 绘制文字
            val space = DensityUtils.sp2px(context, 13.33f)
            // Places the label's centre radius/10 plus half the text width beyond the ring along
            // the spoke, then shifts left by half the width; on the top spoke sin is 0, so x =
            // width/2 - textWidth/2.
            val paddingX =
                width / 2 + (radius + radius / 5 / 2 + textPaint.measureText(data.dimensions[i]) / 2) * sin(
                    degree
                ).toFloat() - textPaint.measureText(data.dimensions[i]) / 2
            // space is the text size in pixels; on the top spoke y = h/2 - radius - space/2, and
            // on the bottom spoke y = h/2 + radius + 1.5 * space, so the baseline sits clear of
            // the ring.
            val paddingY =
                height / 2 - (radius + space) * cos(degree).toFloat() + (space / 2).toFloat() * abs(cos(degree)).toFloat()

            // textPaint is reused for every label, so both branches set bold and color again.
            if (selection == i) {
                textPaint.isFakeBoldText = true
                textPaint.color = context.resources.getColor(R.color.primary)
            } else {
                textPaint.isFakeBoldText = false
                textPaint.color = context.resources.getColor(R.color.textTertiary)
            }

            canvas?.drawText(data.dimensions[i], paddingX, paddingY, textPaint)
        }
        // 绘制线条
        for (i in 1..COUNT) {
            path.reset()
            var path_x: Float
            var path_y: Float
            // Ring i has radius * i / 5; with a radius of 300 the rings sit at 60, 120, 180, 240
            // and 300.
            val r = radius * i / COUNT
            path_x = width / 2 + r * sin(0.0).toFloat()
            path_y = height / 2 - r * cos(0.0).toFloat()
            path.moveTo(path_x, path_y)
            for (j in 1 until data.dimensions.size) {
                val degree = radian * j
                path_x = width / 2 + r * sin(degree).toFloat()
                path_y = height / 2 - r * cos(degree).toFloat()
                path.lineTo(path_x, path_y)
            }
            path.close()
            canvas?.drawPath(path, paint)
        }
    }

    private fun drawValues(canvas: Canvas?, color: Int, values: List<Int>) {
        paint.color = color
        paint.strokeWidth = VALUE_LINE_WIDTH
        paint.alpha = 255
        paint.style = Paint.Style.STROKE

        var path_x: Float
        var path_y: Float

        val radian = Math.toRadians(360.0) / data.dimensions.size

        path.reset()

        run {
            // Value 0 sits on the top spoke; a value of 80 with a radius of 300 gives r = 240.
            val r = radius * values[0] / 100
            path_x = width / 2 + r * sin(0.0).toFloat()
            path_y = height / 2 - r * cos(0.0).toFloat()
            path.moveTo(path_x, path_y)
        }

        // Uses the values list's size, while the angle step comes from the dimension count.
        for (i in 1 until values.size) {
            val r = radius * values[i] / 100
            path_x = width / 2 + r * sin(radian * i).toFloat()
            path_y = height / 2 - r * cos(radian * i).toFloat()
            path.lineTo(path_x, path_y)
        }

        path.close()
        canvas?.drawPath(path, paint)

        // The path is filled again at alpha 128, giving a half-transparent area under the opaque
        // outline.
        paint.style = Paint.Style.FILL
        paint.alpha = 128
        canvas?.drawPath(path, paint)

        paint.alpha = 255
        // Each point gets a 6 px circle in the series colour; unselected points get a 3 px white
        // centre, and the selected one gets a larger 7.2 px solid dot.
        for (i in values.indices) {
            val r = radius * values[i] / 100
            path_x = width / 2 + r * sin(radian * i).toFloat()
            path_y = height / 2 - r * cos(radian * i).toFloat()

            // 最外边的圆
            paint.color = color
            canvas?.drawCircle(path_x, path_y, POINT_CIRCLE, paint)
            // 绘制中间的点
            if (selection != i) {
                paint.color = context.resources.getColor(R.color.white)
                canvas?.drawCircle(path_x, path_y, POINT_CIRCLE - POINT_CIRCLE_INTERVAL, paint)
            } else {
                canvas?.drawCircle(path_x, path_y, POINT_CIRCLE + 1.2f, paint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        radius = width * RADIUS_PERCENTAGE
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                downTime = System.currentTimeMillis()
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val upTime = System.currentTimeMillis()
                // Only a short tap calls onClick; returning true consumes every event.
                if (upTime - downTime < CLICK_TIME_MAX) {
                    onClick()
                }
            }
        }
        return true
    }

    private fun onClick() {
        // 触点相对中心的角度，从正上方顺时针计算
        var preDegree = Math.toDegrees(
            asin(
                (lastX - width / 2) /
                        sqrt((lastX - width / 2).toDouble() * (lastX - width / 2) + (lastY - height / 2) * (lastY - height / 2))
            )
        )

        // The lower half maps to 90..270 and the upper-left maps to 270..360; a tap level with the
        // centre on the left gives -90 and stays -90.
        if (lastY > height / 2) {
            preDegree = 180 - preDegree
        } else if (lastY < height / 2 && lastX < width / 2) {
            preDegree += 360
        }

        for (i in 0 until data.dimensions.size) {
            val dimensionDegree = 360f / data.dimensions.size * i
            // The 360 + term matches that -90 case, for example against the 270 degree spoke with
            // four dimensions; the first spoke within 10 degrees wins.
            if (abs(preDegree - dimensionDegree) < MAX_DEGREE_MISTAKE ||
                abs(360 + preDegree - dimensionDegree) < MAX_DEGREE_MISTAKE
            ) {
                selection = i
                break
            }
        }
    }

    interface ISelectionListener {

        /**
         * Receives the new index from the selection setter.
         */
        fun onSelect(position: Int)
    }
}
