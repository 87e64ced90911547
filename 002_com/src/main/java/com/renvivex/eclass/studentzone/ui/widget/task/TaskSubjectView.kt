/*
 * Draws a subject label: a shape with three rounded corners, filled white and then with bgColor,
 * plus centred white text. The radius comes from the layout attribute, and the text size comes
 * from a dimension resource. setContentAndColor swaps the text and fill colour, then redraws.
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

class TaskSubjectView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        style: Int = 0
) : View(context, attrs, style) {
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var showText = ""
    private var bgColor = 0
    private val radius: Float
    private val textSize: Float
    private val radiusArray: FloatArray

    init {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.TaskSubjectView)
        bgColor = ResourcesCompat.getColor(resources, R.color.white, null)
        // index of the corner radius attribute in TaskSubjectView styleable
        radius = typeArray.getDimension(R.styleable.TaskSubjectView_radius, 0f)
        textSize = resources.getDimension(R.dimen.text_small)
        // The radius is applied to the top-left, top-right and bottom-left corners, and the
        // bottom-right corner is square.
        radiusArray = floatArrayOf(radius, radius, radius, radius, 0f, 0f, radius, radius)
        textPaint.color = ResourcesCompat.getColor(resources, R.color.white, null)
        typeArray.recycle()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        val path = Path()
        val f = RectF(0f, 0f, width.toFloat(), height.toFloat())
        path.addRoundRect(f, radiusArray, Path.Direction.CW)
        // White is painted first, so a translucent bgColor blends onto white rather than onto
        // whatever lies behind the view.
        bgPaint.color = ResourcesCompat.getColor(resources, R.color.white, null)
        canvas?.drawPath(path, bgPaint)

        bgPaint.color = bgColor
        canvas?.drawPath(path, bgPaint)

        // Empty or whitespace-only text draws only the coloured shape.
        if (showText.isNotBlank()) {
            textPaint.textSize = textSize
            // This centres the text horizontally. For example, a width of 100 with text measuring
            // 40 gives x = 30.
            val x = (width - textPaint.measureText(showText)) / 2
            // This centres the font box vertically around the middle of the view. With a height of
            // 40, fontMetrics.top of -20 and fontMetrics.bottom of 6, the baseline is (40 + 0 - 6
            // + 20) / 2 = 27.
            val y = (f.bottom + f.top - textPaint.fontMetrics.bottom - textPaint.fontMetrics.top) / 2
            canvas?.drawText(showText, x, y, textPaint)
        }
    }

    fun setContentAndColor(text: String, color: Int) {
        this.bgColor = color
        this.showText = text
        invalidate()
    }
}
