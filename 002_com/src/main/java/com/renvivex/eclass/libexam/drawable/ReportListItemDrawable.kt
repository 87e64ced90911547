/*
 * Drawable that paints a circle with a fixed 42.67 dp diameter for a report list item, first
 * filled and then outlined. setStatus maps a status code to stroke and fill colors from resources.
 * draw reads those colors each time, so a new status appears on the next draw. The stroke width is
 * fixed at construction.
 */
package com.renvivex.eclass.libexam.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.support.v4.content.res.ResourcesCompat
import com.renvivex.eclass.libexam.R
import com.renvivex.eclass.libhtml.utils.DensityUtils

/**
 * 报告列表用Drawable
 */
class ReportListItemDrawable(strokeWidth: Float, private val context: Context) : Drawable() {
    // -1为未回答
    // 0为空心
    // 1为绿勾
    // 2为红叉
    // 3为半对
    private var strokeColor = 0
    /**
     * Both colors start at 0, a fully transparent ARGB value, so nothing visible is drawn before
     * setStatus.
     */
    private var fillColor = 0
    private var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.strokeWidth = strokeWidth
    }

    override fun draw(canvas: Canvas) {
        val width: Int = bounds.width()
        val height: Int = bounds.height()
        val size: Float = DensityUtils.dpToPx(context, 42.67f).toFloat()
        val radius = size / 2f
        paint.color = fillColor
        paint.style = Paint.Style.FILL
        // The circle is centered vertically and shifted 0.5 dp right of the horizontal center. Its
        // radius does not depend on the bounds.
        val showWidth = width / 2f + DensityUtils.dpToPx(context, 0.5f)
        // Fill is drawn first so the stroke sits on top of it.
        canvas.drawCircle(showWidth, height / 2f, radius, paint)
        paint.color = strokeColor
        paint.style = Paint.Style.STROKE
        canvas.drawCircle(showWidth, height / 2f, radius, paint)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    fun setStatus(status: Int) {
        // Codes outside -1 to 3 leave the previous colors unchanged.
        when (status) {
            -1 -> {
                strokeColor = ResourcesCompat.getColor(context.resources, R.color.exam_orange_ab_30, null)
                fillColor = ResourcesCompat.getColor(context.resources, R.color.exam_orange_ab_30, null)
            }
            0 -> {
                // Zero colors make this status draw nothing visible.
                strokeColor = 0
                fillColor = 0
            }
            // Outline only: a green stroke over a transparent fill.
            1 -> {
                strokeColor = ResourcesCompat.getColor(context.resources, R.color.exam_green_6b, null)
                fillColor = 0
            }
            2 -> {
                strokeColor = ResourcesCompat.getColor(context.resources, R.color.exam_red_fb, null)
                fillColor = ResourcesCompat.getColor(context.resources, R.color.exam_red_fb_transparent, null)
            }
            3 -> {
                strokeColor = ResourcesCompat.getColor(context.resources, R.color.exam_orange_ab_30, null)
                fillColor = ResourcesCompat.getColor(context.resources, R.color.exam_orange_ab_transparent, null)
            }
            else -> {
            }
        }
    }
}
