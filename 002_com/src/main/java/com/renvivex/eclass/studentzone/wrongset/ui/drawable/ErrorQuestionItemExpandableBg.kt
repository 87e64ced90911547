/*
 * Draws a filled background with a small upward-pointing triangle on its top edge, placed near the
 * left or right side according to leftAligned. All sizes come from dimension resources read once
 * at construction. draw paints the triangle first and then a rounded rectangle that starts at
 * indicatorHeight. Both use the same fill paint, so they appear as one shape.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.renvivex.eclass.studentzone.wrongset.R

class ErrorQuestionItemExpandableBg(private val context: Context, private val leftAligned: Boolean) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.color = context.resources.getColor(R.color.white_f8)
        it.style = Paint.Style.FILL

    }
    private val indicatorMargin = context.resources.getDimensionPixelSize(R.dimen.error_expandable_indicator_margin).toFloat()
    private val indicatorWidth = context.resources.getDimensionPixelSize(R.dimen.error_expandable_indicator_width).toFloat()
    private val indicatorHeight = context.resources.getDimensionPixelSize(R.dimen.error_expandable_indicator_height).toFloat()
    private val indicatorRoundRadius = context.resources.getDimensionPixelSize(R.dimen.error_expandable_indicator_round_radius).toFloat()

    override fun draw(canvas: Canvas?) {
        // A zero width skips all drawing, including the triangle.
        if (bounds.width() == 0) {
            return
        }
        drawIndicator(canvas)
        canvas?.apply {
            // The rectangle's top is indicatorHeight, which leaves the band above it for the
            // triangle drawn just before.
            drawRoundRect(
                0f,
                indicatorHeight,
                bounds.width().toFloat(),
                bounds.height().toFloat(),
                indicatorRoundRadius,
                indicatorRoundRadius,
                paint
            )
        }
    }


    private fun drawIndicator(canvas: Canvas?) {
        val path = Path()
        if (leftAligned) {
            // Example with margin 20, width 16 and height 8: the points are (20,8), (28,0) and
            // (36,8), so the tip touches the top edge.
            path.moveTo(indicatorMargin, indicatorHeight)
            path.lineTo(indicatorMargin + indicatorWidth / 2, 0f)
            path.lineTo(indicatorMargin + indicatorWidth, indicatorHeight)
        } else {
            // This mirrors the left case from the right edge. With a bounds width of 300 and the
            // same sizes, the points are (280,8), (272,0) and (264,8). Only bounds.width() is
            // used, not bounds.left, so x is measured from 0.
            path.moveTo(bounds.width() - indicatorMargin, indicatorHeight)
            path.lineTo(bounds.width() - indicatorMargin - indicatorWidth / 2, 0f)
            path.lineTo(bounds.width() - indicatorMargin - indicatorWidth, indicatorHeight)
        }
        path.close()
        canvas?.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }
}
