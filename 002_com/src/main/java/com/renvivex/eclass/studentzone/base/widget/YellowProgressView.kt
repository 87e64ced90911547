/*
 * Shows a loading image that spins while the view is attached to a window. onSizeChanged scales
 * the drawable so its width matches the view height. onAttachedToWindow starts a main-looper
 * Handler loop that rotates the image matrix by 45 degrees every 100 ms, a full turn every 800 ms.
 * onDetachedFromWindow removes pending messages, ending the loop.
 */
package com.renvivex.eclass.studentzone.base.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.renvivex.eclass.studentzone.base.R

/**
 * 旋转的加载图标
 */
class YellowProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    /**
     * Accumulates every rotation; each tick adds 45 degrees to what is already stored.
     */
    private val matrix = Matrix()

    init {
        setup()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (h > 0) scaleBitmap(h)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startSpinning()
    }

    private fun setup() {
        // MATRIX scale type makes imageMatrix, and therefore the rotation, control how the bitmap
        // is drawn.
        scaleType = ImageView.ScaleType.MATRIX
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * 缩放图片，保持长宽比
     */
    private fun scaleBitmap(size: Int) {
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_loading_yellow)
        val options = BitmapFactory.Options()
        val width = bitmap.width
        options.outWidth = options.outHeight
        // Example: a 48 px wide drawable in a 96 px tall view gives scale 2.
        val scale: Float = size.toFloat() / width
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, width, width, matrix, true))
    }

    private fun startSpinning() {
        // Removing pending messages first prevents a second loop, and double speed, when the view
        // is attached again.
        mHandler.removeMessages(MESSAGE_ID)
        mHandler.sendEmptyMessageDelayed(MESSAGE_ID, 100)
        visibility = View.VISIBLE
    }

    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_ID) {
                // Rotation pivots on the view's center, using the current width and height.
                matrix.postRotate(
                    45f,
                    (width / 2).toFloat(),
                    (height / 2).toFloat()
                )
                imageMatrix = matrix
                // Re-posting from inside the handler keeps the loop going until its messages are
                // removed.
                sendEmptyMessageDelayed(MESSAGE_ID, 100)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mHandler.removeMessages(MESSAGE_ID)
    }

    companion object {
        private const val MESSAGE_ID = 0x1234
    }
}
