/*
 * Draws a circular progress ring over an image button. updateStatus stores a fraction and
 * schedules a redraw, and onDraw then sweeps an arc clockwise from the top by 360 times that
 * fraction. The paint is built once in init, and setPaintColor replaces its color from a color
 * resource id.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatImageButton
import android.util.AttributeSet

import com.renvivex.eclass.studentzone.R

class AudioRecordStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageButton(context, attrs, defStyleAttr) {

    private lateinit var mPaint: Paint
    /**
     * Fraction of the full circle to sweep, so 0.5 yields a 180-degree arc; the value is not
     * clamped.
     */
    private var mProcess = 0f
    private val mRectF = RectF()
    private var mStrokeWidth = 0
    /**
     * Holds a color resource id, not a color value; it is resolved through ResourcesCompat
     * whenever the paint color is set.
     */
    private var mBarColor = R.color.take_photo_button_color

    init {
        init()
    }

    private fun init() {
        setBackgroundResource(R.drawable.ic_audio_stop_record_sel)
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ResourcesCompat.getColor(resources, mBarColor, null)
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
        mStrokeWidth = resources.getDimensionPixelSize(R.dimen.audio_recording_progress_stroke_width)
        mPaint.strokeWidth = mStrokeWidth.toFloat()
    }

    fun updateStatus(percentage: Float) {
        mProcess = percentage
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Bounds are computed on the first draw, once the width is known, and are reused
        // afterwards.
        if (mRectF.width() == 0f) {
            // Inset the arc bounds by 1.5 stroke widths on every side.
            val spaceHeight = (mStrokeWidth * 1.5).toFloat()
            mRectF.set(spaceHeight, spaceHeight, width.toFloat() - spaceHeight, height - spaceHeight)
        }
        val sweepAngle = 360 * mProcess
        // Starting at -90 degrees places the arc's origin at the top, and a positive sweep runs
        // clockwise.
        canvas.drawArc(mRectF, -90f, sweepAngle, false, mPaint)
    }

    fun setPaintColor(barColor: Int) {
        this.mBarColor = barColor
        mPaint.color = ResourcesCompat.getColor(resources, mBarColor, null)
    }
}
