/*
 * Draws a status marker: a circle of fixed size, independent of the bounds, centred in them with a
 * slight right shift. It is filled with a background colour, then outlined with a stroke colour.
 * updateStatus picks both colours, and because it does not invalidate the drawable, new colours
 * show only on the next draw.
 */
package com.renvivex.eclass.studentzone.ui.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils

/**
 * width becomes the paint's stroke width, used only for the outline pass.
 */
class ReportListItemDrawable(
        width: Float = 0f,
        private val context: Context) : Drawable() {

    private var paint = Paint(Paint.ANTI_ALIAS_FLAG) // 使用抗锯齿标记，可以让圆弧的边缘光滑
    /**
     * A colour of 0 is fully transparent, so status 0 draws nothing visible.
     */
    private var strokeColor = 0
    private var bgColor = 0

    init {
        paint.strokeWidth = width
    }

    /**
     * A status outside -1 to 3 leaves the previous colours in place.
     */
    fun updateStatus(status: Int) {
        when (status) {
            -1 -> {
                strokeColor = context.resources.getColor(R.color.orange_ab_30)
                bgColor = context.resources.getColor(R.color.orange_ab_30)
            }
            0 -> {
                strokeColor = 0
                bgColor = 0
            }
            1 -> {
                strokeColor = context.resources.getColor(R.color.green_6b)
                bgColor = 0
            }
            2 -> {
                strokeColor = context.resources.getColor(R.color.red_fb)
                bgColor = context.resources.getColor(R.color.red_fb_transparent)
            }
            3 -> {
                strokeColor = context.resources.getColor(R.color.orange_ab_30)
                bgColor = context.resources.getColor(R.color.orange_ab_transparent)
            }
        }
    }

    override fun draw(c: Canvas?) {
        val width = bounds.width()
        val height = bounds.height()
        // The 42.67dp diameter is converted to pixels and then halved, so the circle's size never
        // follows the bounds.
        val radius = DensityUtils.dip2px(context, 42.67f).toFloat() / 2

        paint.color = bgColor
        paint.style = Paint.Style.FILL
        // The centre sits 0.5dp right of the horizontal middle.
        val centerX = width / 2f + DensityUtils.dip2px(context, 0.5f)
        val centerY = height / 2f
        c?.drawCircle(centerX, centerY, radius.toFloat(), paint)

        // The outline is drawn after the fill so it lies on top. A stroke is centred on the edge,
        // so half of it falls outside the radius.
        paint.color = strokeColor
        paint.style = Paint.Style.STROKE
        c?.drawCircle(centerX, centerY, radius.toFloat(), paint)
    }

    override fun setAlpha(p0: Int) {}

    override fun setColorFilter(p0: ColorFilter?) {}

    override fun getOpacity(): Int = PixelFormat.UNKNOWN
}
