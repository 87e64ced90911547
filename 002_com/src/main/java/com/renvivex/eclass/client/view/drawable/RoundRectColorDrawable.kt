/*
 * Draws a rounded rectangle filled with the given colour, sized to fit its text, with white text
 * at the canvas origin.
 */
package com.renvivex.eclass.client.view.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.TextPaint

import com.renvivex.commons.utils.DensityUtils

class RoundRectColorDrawable(private val context: Context,
                             color: Int,
                             private val text: String,
                             private val textSize: Float) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.color = color
        textPaint.color = 0xFFFFFFFF.toInt()
    }

    /**
     * Alpha and colour filters are ignored.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    override fun getOpacity(): Int {
        return 0
    }

    override fun draw(canvas: Canvas?) {
        textPaint.textSize = textSize
        // Width is the measured text plus 8dp padding on each side; for example, 40px of text at
        // density 2 gives 40+32=72px, a height of 48px and a baseline at 48-14=34px.
        val width = textPaint.measureText(text) + 2 * DensityUtils.dip2px(context, 8F)
        val height = DensityUtils.dip2px(context, 24F).toFloat()
        // The corner radii are 4 pixels and are not converted from dp.
        canvas?.drawRoundRect(0F, 0F, width, height, 4F, 4F, paint)
        canvas?.drawText(text, DensityUtils.dip2px(context, 8F).toFloat(),
                (height - DensityUtils.dip2px(context, 7F)), textPaint)
    }


}
