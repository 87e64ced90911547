/*
 * Draws a scrolling row of vertical rounded bars, one per value passed to addVolume, and keeps
 * only the newest bars that fit the view width. Each bar is centred vertically, with a length
 * proportional to its volume within maxBarHeight. Once a call passes highlight as true, that bar
 * and every later one use the highlight colour until reset clears both the values and the
 * highlight.
 */
package com.renvivex.eclass.client.view.widget.exercise

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View

import com.renvivex.commons.utils.DensityUtils
import com.renvivex.eclass.client.R

class VoiceVolumeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val paint = Paint()

    private val primaryColor = ContextCompat.getColor(context, R.color.primary)
    private val highlightColor = ContextCompat.getColor(context, R.color.red_fb)

    private var volumes = mutableListOf<Float>()

    private val gap = DensityUtils.dip2px(context, 4f).toFloat()
    private val barWidth = DensityUtils.dip2px(context, 2.67f).toFloat()
    private val maxBarHeight: Float = DensityUtils.dip2px(context, 80f).toFloat()

    private var highlightIndex = -1

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.strokeWidth = barWidth
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        if (width > 0 && height > 0) {
            // Number of bar slots that fit; for a width of 410 px and a 20 px slot, count is 20.
            val count = (width / (barWidth + gap)).toInt()
            drawBars(canvas, count)
        }
    }

    private fun drawBars(canvas: Canvas, count: Int) {
        // Skips the oldest values so that the latest count bars are drawn from left to right.
        val startIndex = if (count > volumes.size) 0 else volumes.size - count
        for (i in startIndex until volumes.size) {
            val volume = volumes[i]
            val x = (i - startIndex) * (gap + barWidth) + barWidth / 2
            val height = height.toFloat()
            // fraction of the maximum bar height left empty on each side
            val shrink = (1 - volume) / 2
            // Volume is a fraction of maxBarHeight; with height 100, maxBarHeight 80 and volume
            // 0.5, shrink is 0.25, so the bar spans y 30 to 70.
            val yStart = maxBarHeight * shrink + (height - maxBarHeight) / 2
            val yEnd = height - (height - maxBarHeight) / 2 - shrink * maxBarHeight

            if (highlightIndex < 0 || i < highlightIndex) {
                paint.color = primaryColor
            } else {
                paint.color = highlightColor
            }

            canvas.drawLine(x, yStart, x, yEnd, paint)
        }
    }

    fun addVolume(volume: Float, highlight: Boolean) {
        if (highlightIndex < 0 && highlight) {
            // Only the first highlighted value sets the index; later highlight flags are ignored
            // until reset.
            highlightIndex = volumes.size
        }
        volumes.add(volume)
        // postInvalidate lets these calls come from a non-UI thread.
        postInvalidate()
    }

    fun reset() {
        highlightIndex = -1
        volumes.clear()
        postInvalidate()
    }
}
