/*
 * Draws a filled circle centred in the bounds, then a small dark right triangle tucked into the
 * bottom-right corner. Both colours are read from resources on every draw, and all coordinates are
 * measured from the canvas origin using only the bounds' width and height.
 */
package com.renvivex.eclass.studentzone.ui.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

import com.renvivex.eclass.studentzone.R

class DrawBoardToolSeletedDrawable(private val context: Context) : Drawable() {

    private val paint: Paint = Paint()
    /**
     * Kept as a field and reused across draws, so it must be reset before each triangle is built.
     */
    private val path: Path = Path()

    init {
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint.isDither = true
    }

    override fun draw(c: Canvas?) {
        val rect = bounds

        // 画圆形背景
        paint.color = context.resources.getColor(R.color.translate_black0c)
        // The radius is half the width, so on non-square bounds the circle stays centred but is
        // sized by width alone.
        c?.drawCircle((rect.width() / 2).toFloat(), (rect.height() / 2).toFloat(),
                (rect.width() / 2).toFloat(), paint)

        // 画右下角的小三角形
        paint.color = context.resources.getColor(R.color.black_49)
        path.reset()
        // Each leg is about 14% of the side, e.g. a width and height of 100 give corners (100,
        // 85.7), (100, 100) and (85.7, 100).
        path.moveTo(rect.width().toFloat(), rect.height() * 32f / 37.33f)
        path.lineTo(rect.width().toFloat(), rect.height().toFloat())
        path.lineTo(rect.width() * 32f / 37.33f, rect.height().toFloat())
        path.close()
        c?.drawPath(path, paint)
    }

    override fun getOpacity(): Int = PixelFormat.OPAQUE

    override fun setAlpha(p0: Int) {}

    override fun setColorFilter(p0: ColorFilter?) {}
}
