/*
 * Draws the highlight behind the selected toolbar tool: a translucent circle centered in the
 * bounds with a radius of half the width, plus a small dark right triangle filling the
 * bottom-right corner. Both colors are read from resources on every draw, and the path is reused
 * and reset each time.
 */
package com.renvivex.eclass.client.view.board

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import com.renvivex.eclass.client.R

class DrawBoardToolSeletedDrawable(private val context: Context) : Drawable() {
    private val fillPaint = Paint()
    private val path = Path()


    init {
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true
        fillPaint.isDither = true
    }

    override fun draw(canvas: Canvas?) {
        val bounds = bounds

        fillPaint.color = context.resources.getColor(R.color.translate_black0c)
        canvas?.drawCircle(
            (bounds.width() / 2).toFloat(),
            (bounds.height() / 2).toFloat(),
            (bounds.width() / 2).toFloat(),
            fillPaint
        )

        // Small triangle in the bottom right corner
        fillPaint.color = context.resources.getColor(R.color.black_49)
        path.reset()
        // The triangle's legs are 5.33/37.33 of the width and the height; on 37.33-unit bounds,
        // the legs are 5.33 units long.
        path.moveTo(bounds.width().toFloat(), bounds.height() * 32f / 37.33f)
        path.lineTo(bounds.width().toFloat(), bounds.height().toFloat())
        path.lineTo(bounds.width() * 32f / 37.33f, bounds.height().toFloat())
        path.close()
        canvas?.drawPath(path, fillPaint)
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.OPAQUE
    }
}
