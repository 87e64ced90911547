/*
 * Draws a recording-progress ring over a stop-record button background. setProgress stores a
 * fraction and posts a redraw. onDraw then strokes a round-capped arc clockwise from the top
 * through 360 * progress degrees, so 0.25 draws a quarter ring. The ring colour comes from
 * paintColorRes and can be changed with setPaintColor.
 */
package com.renvivex.eclass.client.view.exam

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.annotation.ColorRes
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.AppCompatImageButton
import android.util.AttributeSet
import com.renvivex.eclass.client.R

class AudioRecordStatusView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageButton(context, attrs, defStyleAttr) {

    private lateinit var mPaint: Paint
    private var strokeWidth: Int = 0
    private val arcBounds: RectF = RectF()
    private var progress: Float = 0f

    private var paintColorRes: Int = R.color.take_photo_button_color

    init {
        initPaint()
    }

    private fun initPaint() {
        setBackgroundResource(R.drawable.ic_audio_stop_record_sel)
        mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = ResourcesCompat.getColor(resources, paintColorRes, null)
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }
        strokeWidth = resources.getDimensionPixelSize(R.dimen.audio_recording_progress_stroke_width)
        mPaint.strokeWidth = strokeWidth.toFloat()
    }


    fun setProgress(progress: Float) {
        this.progress = progress
        // postInvalidate can be called from a non-UI thread, so the view can be redrawn without
        // first switching threads.
        this.postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The bounds are set on the first draw with a non-zero size. They are inset by 1.5 stroke
        // widths so the stroke stays inside the view. A later size change is not reflected.
        if (arcBounds.width() == 0f) {
            // 初始化 arc bounds
            arcBounds.set(
                (strokeWidth * 1.5).toFloat(), (strokeWidth * 1.5f).toFloat(),
                (width - strokeWidth * 1.5f), height - strokeWidth * 1.5f
            )
        }
        // Starting at -90 degrees puts the arc's start at the top; progress 1 draws a full circle.
        canvas.drawArc(arcBounds, -90f, 360 * progress, false, mPaint)
    }

    /**
     * [colorRes] 进度条颜色
     */
    fun setPaintColor(@ColorRes colorRes: Int) {
        paintColorRes = colorRes
        // The change does not trigger a redraw; it shows on the next onDraw, for example after
        // setProgress.
        mPaint.color = ResourcesCompat.getColor(resources, paintColorRes, null)
    }

}
