/*
 * Image button that draws a circular progress ring over its stop-record background. Callers push a
 * fraction through setProgress, which stores it and schedules a redraw. onDraw turns that fraction
 * into a clockwise arc that starts at the top of the view.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatImageButton
import android.util.AttributeSet

import com.renvivex.eclass.studentzone.exercise.R

class AudioRecordStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                      defStyleAttr: Int = 0)
    : AppCompatImageButton(context, attrs, defStyleAttr) {

    private lateinit var paint: Paint
    private var progress: Float = 0f
    private val progressRect: RectF = RectF()
    /**
     * Holds a color resource id, not a color value; initPaint and setPaintColor resolve it into
     * the paint.
     */
    private var paintColor: Int = R.color.take_photo_button_color
    private var strokeWidth: Int = 0

    init {
        initPaint()
    }

    private fun initPaint() {
        setBackgroundResource(R.drawable.ic_audio_stop_record_sel)
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ResourcesCompat.getColor(resources, paintColor, null)
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        strokeWidth = resources.getDimensionPixelSize(R.dimen.audio_recording_progress_stroke_width)
        paint.strokeWidth = strokeWidth.toFloat()
    }

    fun setProgress(progress: Float) {
        // progress is a fraction of a full turn: 0.25 sweeps 90 degrees and 1 draws a complete
        // circle. postInvalidate lets this be called off the UI thread.
        this.progress = progress;
        postInvalidate();
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The ring rect is computed once, on the first draw that sees an empty rect. It is inset
        // by 1.5 stroke widths so the stroke stays inside the view; a 4 px stroke gives a 6 px
        // inset.
        if (progressRect.width() == 0f) {
            val offset = (1.5 * strokeWidth).toFloat()
            progressRect.set(offset, offset, width - offset,
                    height - offset);
        }
        val sweep = 360 * progress
        canvas.drawArc(progressRect, -90f, sweep, false, paint);
    }

    fun setPaintColor(paintColor: Int) {
        this.paintColor = paintColor
        paint.color = ResourcesCompat.getColor(resources, this.paintColor, null)
    }

}
