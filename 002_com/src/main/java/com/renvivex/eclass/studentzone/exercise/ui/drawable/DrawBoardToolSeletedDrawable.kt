/*
 * Paints a tool's "selected" marker: a filled circle spanning the bounds' width, plus a small
 * triangle in the bottom-right corner in a second resource color. Both colors are read from
 * resources on every draw.
 */
package com.renvivex.eclass.studentzone.exercise.ui.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.renvivex.eclass.studentzone.exercise.R

class DrawBoardToolSeletedDrawable(private val context: Context) : Drawable() {

    private val paint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
        isDither = true
    }

    private val path = Path()

    override fun draw(canvas: Canvas?) {
        // Coordinates use only width and height, so the shape is placed from the canvas origin
        // regardless of bounds.left and bounds.top.
        val bounds = bounds
        paint.color = context.resources.getColor(R.color.translate_black0c)
        canvas?.drawCircle(
            (bounds.width() / 2).toFloat(),
            (bounds.height() / 2).toFloat(),
            (bounds.width() / 2).toFloat(),
            paint
        )
        paint.color = context.resources.getColor(R.color.black_49)

        // The path field is reused, so it is reset before each draw. The triangle's legs are 1 -
        // 32/37.33 ≈ 14% of each side. For example, 56 px bounds put the corners at (56, 48), (56,
        // 56) and (48, 56).
        path.reset()
        path.moveTo(
            bounds.width().toFloat(),
            bounds.height() * 32f / 37.33f
        )
        path.lineTo(bounds.width().toFloat(), bounds.height().toFloat())
        path.lineTo(
            bounds.width() * 32f / 37.33f,
            bounds.height().toFloat()
        )
        path.close()
        canvas?.drawPath(path, paint)
    }


    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int = PixelFormat.OPAQUE
}
