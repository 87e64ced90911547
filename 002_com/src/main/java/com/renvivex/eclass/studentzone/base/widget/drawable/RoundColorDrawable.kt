/*
 * Draws a filled, anti-aliased circle in one fixed color, sized from the drawable's bounds.
 */
package com.renvivex.eclass.studentzone.base.widget.drawable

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
        // The radius is half the width, and the center sits at half the width and half the height
        // from the canvas origin; bounds of 40 by 60 give radius 20 at (20, 30).
        val r = bounds.width() / 2
        canvas?.drawCircle((bounds.width() / 2).toFloat(), (bounds.height() / 2).toFloat(), r.toFloat(), paint)
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }
}
