package com.lantara.xizhi_ui_lib.progressview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A bar of stages with a label under each: the stages up to the current one (setProgress, an
 * index into the labels) are filled.
 */
class BarProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val labels = mutableListOf<String?>()
    private var progress = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density

    fun setLabels(labels: List<String?>) {
        this.labels.clear()
        this.labels.addAll(labels)
        invalidate()
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), (32 * density).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        if (labels.isEmpty()) return
        val cell = width.toFloat() / labels.size
        val barHeight = 6 * density
        paint.textSize = 11 * density
        paint.textAlign = Paint.Align.CENTER
        labels.forEachIndexed { i, label ->
            paint.color = if (i <= progress) Color.parseColor("#FF5584F2") else Color.parseColor("#FFD0D2DB")
            canvas.drawRect(i * cell + density, 0f, (i + 1) * cell - density, barHeight, paint)
            paint.color = Color.parseColor("#FF3B4664")
            canvas.drawText(label ?: "", i * cell + cell / 2, barHeight + 14 * density, paint)
        }
    }
}
