/*
 * Fills a circle in one fixed colour, centred in the bounds, with a radius of half the width.
 */
package com.renvivex.eclass.studentzone.ui.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class RoundColorDrawable(color: Int) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.color = color
    }

    override fun draw(canvas: Canvas?) {
        // Integer division truncates, e.g. a width of 25 gives radius 12 and a centre x of 12.
        val radius = bounds.width() / 2
        canvas?.drawCircle((bounds.width() / 2).toFloat(), (bounds.height() / 2).toFloat(), radius.toFloat(), paint)
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

}
