/*
 * Paints a card background: an upward-pointing triangular indicator on the top edge, near the left
 * or right side depending on toLeft, sitting on a rounded rectangle that fills the rest of the
 * bounds. The indicator sizes and corner radius are read once at construction as pixel dimensions,
 * and both shapes share one fill paint, so they read as a single shape.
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

class ErrorQuestionItemExpandableBg(private val context: Context, private val toLeft: Boolean) : Drawable() {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * These are read once, so later resource changes are not picked up by an existing instance.
     */
    private val indicatorMargin: Float = context.resources.getDimensionPixelSize(R.dimen.error_expandable_indicator_margin).toFloat()
    private val indicatorWidth: Float = context.resources.getDimensionPixelSize(R.dimen.error_expandable_indicator_width).toFloat()
    private val indicatorHeight: Float = context.resources.getDimensionPixelSize(R.dimen.error_expandable_indicator_height).toFloat()
    private val roundRadius: Float = context.resources.getDimensionPixelSize(R.dimen.error_expandable_indicator_round_radius).toFloat()

    init {
        paint.color = context.resources.getColor(R.color.white_f8)
        paint.style = Paint.Style.FILL
    }

    override fun draw(canvas: Canvas?) {
        // Zero-width bounds are skipped, since the right-side indicator is placed from the width.
        if (bounds.width() == 0) {
            return
        }
        drawPath(canvas)
        // The rectangle starts at indicatorHeight, so the triangle's base lies exactly on its top
        // edge.
        canvas?.drawRoundRect(0f, indicatorHeight, bounds.width().toFloat(), bounds.height().toFloat(), roundRadius, roundRadius, paint)
    }

    private fun drawPath(canvas: Canvas?) {
        // A fresh Path is built on each draw, so no reset is needed.
        val path = Path()
        if (toLeft) {
            // With margin 10, width 20 and height 8, the base runs from (10, 8) to (30, 8) and the
            // apex is at (20, 0).
            path.moveTo(indicatorMargin, indicatorHeight)
            path.lineTo(indicatorMargin + indicatorWidth / 2, 0f)
            path.lineTo(indicatorMargin + indicatorWidth, indicatorHeight)
        } else {
            // Mirrored from the right edge: a bounds width of 300 puts the base at x 290 to 270
            // and the apex at x 280.
            path.moveTo(bounds.width() - indicatorMargin, indicatorHeight)
            path.lineTo(bounds.width() - indicatorMargin - indicatorWidth / 2, 0f)
            path.lineTo(bounds.width() - indicatorMargin - indicatorWidth, indicatorHeight)
        }
        path.close()
        canvas?.drawPath(path, paint)
    }

    override fun setAlpha(p0: Int) {}

    override fun setColorFilter(p0: ColorFilter?) {}

    override fun getOpacity(): Int = PixelFormat.UNKNOWN
}
