package com.renvivex.eclass.studentzone.exercise.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The camera's focus frame (written from CameraManager's calls): a square drawn where focusing
 * happens, white while the camera focuses, green once focused, red when focusing failed.
 */
class FocusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val half = 40 * resources.displayMetrics.density
    private var previewWidth = 0
    private var previewHeight = 0
    private var focusX = -1f
    private var focusY = -1f

    fun setPreviewSize(width: Int, height: Int) {
        previewWidth = width
        previewHeight = height
    }

    /** Where the next focus frame is drawn; until then it stands in the preview's centre. */
    fun setFocusPosition(x: Float, y: Float) {
        focusX = x
        focusY = y
    }

    fun reset() {
        focusX = -1f
        focusY = -1f
        paint.color = Color.WHITE
        invalidate()
    }

    fun startFocus() {
        paint.color = Color.WHITE
        visibility = VISIBLE
        invalidate()
    }

    fun focusSuccess() {
        paint.color = Color.GREEN
        invalidate()
    }

    fun focusFailed() {
        paint.color = Color.RED
        invalidate()
    }

    fun hide() {
        visibility = GONE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = if (focusX < 0) (if (previewWidth > 0) previewWidth else width) / 2f else focusX
        val y = if (focusY < 0) (if (previewHeight > 0) previewHeight else height) / 2f else focusY
        canvas.drawRect(x - half, y - half, x + half, y + half, paint)
    }
}
