/*
 * Draws a covered character run as its own text with a small black dot beneath it. getSize reports
 * the width from the caller's paint. draw then sets that paint to the constructor text size and
 * places a circle centred under the width of dotChar. It draws the text in textColor last, leaving
 * the paint's color, anti-aliasing and size changed.
 */
package com.renvivex.eclass.libhtml.span

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.style.ReplacementSpan
import android.util.Log

class RadiusUnderDotSpan(
    private val textSize: Float,
    private val dotChar: Char,
    private val initialColor: Int
) : ReplacementSpan() {

    /**
     * setTextColor only replaces this value, and the new color is used the next time draw runs.
     */
    private var textColor: Int = initialColor

    private var dotColor: Int = Color.BLACK

    private val dotRadius = 3f

    private val dotPadding = 12

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // fm is left untouched, so the line height comes from the surrounding text.
        return paint.measureText(text, start, end).toInt()
    }

    fun setTextColor(color: Int) {
        textColor = color
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        paint.color = dotColor
        paint.isAntiAlias = true
        paint.textSize = textSize
        val textWidth = paint.measureText(dotChar.toString())
        val textHeight = paint.measureText(dotChar.toString())
        // The dot sits midway between baseline and bottom, so y=40 and bottom=50 give 45. If that
        // lies within textHeight+12 of zero, it moves down to textHeight+12, capped at bottom;
        // textHeight is the measured width of dotChar.
        var dotPosition = (y + bottom) / 2f
        Log.e("RadiusUnderDotSpan","$y   $bottom  $dotPosition  $textHeight")
        if (dotPosition - textHeight < dotPadding) {
            dotPosition = if ((textHeight + dotPadding > bottom)) {
                bottom.toFloat()
            } else {
                textHeight + dotPadding
            }
        }
        Log.e("RadiusUnderDotSpan","dotPosition $dotPosition")
        canvas.drawCircle(x + textWidth / 2, dotPosition, dotRadius, paint)
        // 重置
        paint.color = textColor
        canvas.drawText(
            text ?: "",
            start,
            end,
            x + dotRadius,
            y.toFloat(),
            paint
        )
    }
}
