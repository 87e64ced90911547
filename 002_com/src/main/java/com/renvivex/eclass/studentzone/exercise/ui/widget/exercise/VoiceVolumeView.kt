/*
 * Draws a scrolling row of rounded vertical bars, one per sample passed to updateProgress, each
 * scaled by its value within a fixed 80dp band centred vertically. Samples build up in lineList,
 * and onDraw shows only the newest ones that fit the width, oldest on the left. Once a call flags
 * the countdown, that bar and every later one are painted red until clearDraw resets the state.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils

/**
 * 竖线音量波纹
 */
class VoiceVolumeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint()
    private val fillColor = ContextCompat.getColor(context, R.color.primary)
    private val redColor = ContextCompat.getColor(context, R.color.red_fb)

    private var lineList = mutableListOf<Float>()
    private val lineGap = DensityUtils.dp2pxFloat(context, 4f)
    private val strokeWidth = DensityUtils.dp2pxFloat(context, 2.67f)
    private val maxHeight = DensityUtils.dp2pxFloat(context, 80f)
    /**
     * -1 means the countdown has not started; otherwise it is the list index of the first red bar.
     */
    private var downCountRedIndex = -1

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.strokeWidth = strokeWidth
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        if (width > 0 && height > 0) {
            // For example, with a 6.67px step, a width of 300px fits 44 bars.
            val maxCount = (width / (strokeWidth + lineGap)).toInt()
            drawWave(canvas, maxCount)
        }
    }

    private fun drawWave(canvas: Canvas, maxCount: Int) {
        // Skips older samples so that only the latest maxCount are drawn; with 50 samples and 44
        // slots, drawing starts at index 6.
        val startIndex = if (maxCount > lineList.size) 0 else lineList.size - maxCount
        for (i in startIndex until lineList.size) {
            val value = lineList[i]
            val startX = (i - startIndex) * (lineGap + strokeWidth) + strokeWidth / 2f
            // A value of 1 spans the whole band, and 0.5 spans half of it, centred.
            val top = (1 - value) * maxHeight / 2f + (height - maxHeight) / 2f
            val bottom =
                height.toFloat() - (height - maxHeight) / 2f - (1 - value) * maxHeight / 2f
            paint.color = when {
                downCountRedIndex < 0 -> fillColor
                i < downCountRedIndex -> fillColor
                else -> redColor
            }
            canvas.drawLine(startX, top, startX, bottom, paint)
        }
    }

    fun updateProgress(rate: Float, downCountRed: Boolean) {
        // Only the first flagged call sets the index; later flags leave it unchanged.
        if (downCountRedIndex < 0 && downCountRed) {
            downCountRedIndex = lineList.size
        }
        lineList.add(rate)
        postInvalidate()
    }

    fun clearDraw() {
        downCountRedIndex = -1
        lineList.clear()
        postInvalidate()
    }
}
