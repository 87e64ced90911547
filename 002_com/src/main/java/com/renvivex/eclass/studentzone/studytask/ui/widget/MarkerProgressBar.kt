/*
 * Draws a rounded vertical marker over a standard progress bar so that a second value can be shown
 * next to the progress. setProgressAndMarker stores both values and asks for a redraw. onDraw
 * paints the normal bar first and then the marker, in the colour last given to setMarkerColor.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar

import com.renvivex.eclass.studentzone.common.utils.DensityUtils

class MarkerProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    ProgressBar(context, attrs, defStyleAttr) {

    private val paint = Paint().apply {
        isDither = true
        isAntiAlias = true
    }

    /**
     * A value of -1 means no marker: onDraw draws nothing for values below 1.
     */
    private var markerPosition = -1

    private var markerWidth = DensityUtils.dp2pxFloat(context, 4F)

    private val cornerRadius = DensityUtils.dp2pxFloat(context, 2F)

    fun setMarkerColor(color: Int) {
        paint.color = color
    }

    /**
     * The marker is only read in onDraw, so postInvalidate is what makes a marker change appear.
     */
    fun setProgressAndMarker(progress: Int, marker: Int) {
        this.markerPosition = marker
        this.progress = progress
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        var markerPosition = markerPosition
        // The ends 0 and 100 are moved one step inward so a marker there is still drawn on a
        // 0..100 bar. After this step, any value below 1 or at or above max draws nothing.
        if (markerPosition == 0) {
            markerPosition = 1
        } else if (markerPosition == 100) {
            markerPosition = 99
        }
        if (markerPosition < 1 || markerPosition >= max) {
            return
        }

        // The centre x scales the position by the view width: with max 100 and width 400, marker
        // 25 centres at x = 100. The rect spans markerWidth around that point and the full height.
        val middle = width * (markerPosition * 1.0F / max)
        canvas?.drawRoundRect(
            middle - markerWidth / 2F,
            0F,
            middle + markerWidth / 2F,
            height - 1F,
            cornerRadius,
            cornerRadius,
            paint
        )
    }
}
