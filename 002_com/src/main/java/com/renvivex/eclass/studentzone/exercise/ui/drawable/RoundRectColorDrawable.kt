/*
 * Draws a label in white text on a rounded rectangle of the given color, sized entirely from the
 * bounds' height.
 */
package com.renvivex.eclass.studentzone.exercise.ui.drawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.TextPaint

class RoundRectColorDrawable(color: Int, private val text: String) : Drawable() {
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    init {
        backgroundPaint.color = color
        textPaint.color = Color.WHITE
    }

    override fun draw(canvas: Canvas?) {
        val bounds = bounds

        // For example, a height of 40 gives a text size of 30. The rectangle is then 30 * 4/3 = 40
        // tall, matching the bounds, and as wide as the measured text rather than the bounds.
        textPaint.textSize = bounds.height().toFloat() * 3f / 4f

        canvas?.drawRoundRect(
            0f,
            0f,
            textPaint.measureText(text),
            textPaint.textSize * 4f / 3f,
            4f,
            4f,
            backgroundPaint
        )

        // The baseline sits at y = textSize, leaving the lower quarter of the rectangle below it.
        // Drawing starts at the origin, not at bounds.left or bounds.top.
        canvas?.drawText(text, 0f, textPaint.textSize, textPaint)
    }


    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int = PixelFormat.UNKNOWN
}
