/*
 * Draws a translucent rounded overlay that shrinks toward the bottom as setProgress raises
 * progress, and each call redraws the view.
 */
package com.renvivex.eclass.client.view.widget.exercise

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import com.renvivex.eclass.client.R

class UploadProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint()
    private val radius: Float = context.resources.getDimension(R.dimen.radius_progress_view)
    private val color = ContextCompat.getColor(context, R.color.transparent_10)

    /**
     * Fraction of the height, from the top, that is left uncovered.
     */
    private var progress = 0f

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = color
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        // At progress 0 the rectangle covers the whole view and at 1 it is empty; with height 200
        // and progress 0.25 it spans y 50 to 200.
        val progressRect = RectF(0f, height * progress, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(progressRect, radius, radius, paint)
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }
}
