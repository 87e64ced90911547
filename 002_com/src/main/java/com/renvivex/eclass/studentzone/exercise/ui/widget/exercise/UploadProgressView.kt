/*
 * Draws a translucent rounded overlay that shrinks from the top as progress rises. With height 100
 * and progress 0.3, the fill covers y 30 to 100. At progress 1 the overlay has no height.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.renvivex.eclass.studentzone.exercise.R

class UploadProgressView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint = Paint()
    private val radius: Float
    private val fillColor: Int
    private var progress = 0.0f

    init {
        radius = context.resources.getDimension(R.dimen.radius_progress_view)
        fillColor = ContextCompat.getColor(context, R.color.transparent_10)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL

        val rect = RectF(0f, height * progress, width.toFloat(), height.toFloat())
        paint.color = fillColor
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    /**
     * The rate is used as a fraction of the view height. postInvalidate allows calls from a thread
     * other than the UI thread.
     */
    fun updateProgress(rate: Float) {
        progress = rate
        postInvalidate()
    }


}
