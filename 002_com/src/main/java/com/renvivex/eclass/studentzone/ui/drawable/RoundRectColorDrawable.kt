/*
 * Draws a white text label over a filled rounded rectangle. Its text size is derived from the
 * bounds height, and the rectangle is sized to the measured text.
 */
package com.renvivex.eclass.studentzone.ui.drawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.TextPaint

class RoundRectColorDrawable(color: Int, private val text: String) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.color = color
        textPaint.color = Color.WHITE
    }

    override fun draw(canvas: Canvas?) {
        // 文字大小取高度的3/4
        textPaint.textSize = (bounds.height() * 3f) / 4f
        // Height returns to the bounds height, e.g. 40 gives textSize 30 and a rect 40 tall. The
        // width follows the text, not the bounds.
        canvas?.drawRoundRect(0f, 0f, textPaint.measureText(text), textPaint.textSize * 4 / 3f, 4f, 4f, paint)
        // The baseline at y = textSize leaves the lower quarter for descenders.
        canvas?.drawText(text, 0f, textPaint.textSize, textPaint)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }
}
