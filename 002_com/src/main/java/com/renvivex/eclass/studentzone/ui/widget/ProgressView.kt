/*
 * A loading spinner. updateParams scales the loading drawable to a square with the given side, and
 * startRotate starts a main-looper Handler that turns the image matrix about the view's center on
 * every tick until stopRotate is called or the view is detached. The rotation builds up in one
 * shared Matrix, so a restart goes on from the last angle.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.annotation.SuppressLint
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
import com.renvivex.eclass.studentzone.R

/**
 * 加载的进度view
 */
class ProgressView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        init()
    }

    private fun init() {
        // The MATRIX scale type makes the view draw with imageMatrix; under other scale types the
        // rotation would not show.
        scaleType = ImageView.ScaleType.MATRIX
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Update params
     */
    fun updateParams(targetWH: Int) {
        val src = BitmapFactory.decodeResource(resources, R.drawable.img_loading)
        val options = BitmapFactory.Options()
        val srcSize = src.width
        options.outWidth = options.outHeight
        // The scale comes from the width only, e.g. a 64 px source with targetWH 32 gives 0.5. The
        // crop is srcSize by srcSize, so the source must be at least as tall as it is wide.
        val fitScale = targetWH / srcSize.toFloat()
        val scaleMatrix = Matrix().apply {
            postScale(fitScale, fitScale)
        }
        val bitmap = Bitmap.createBitmap(src, 0, 0, srcSize, srcSize, scaleMatrix, true)
        setImageBitmap(bitmap)
    }

    /**
     * Start rotate
     *
     */
    fun startRotate() {
        // Clearing pending ticks first stops repeated calls from starting parallel loops, which
        // would make the spin faster.
        mHandler.removeMessages(MSG_ROTATE)
        mHandler.sendEmptyMessageDelayed(MSG_ROTATE, INTERVAL_ROTATE.toLong())
        visibility = View.VISIBLE
    }

    /**
     * Stop rotate
     *
     */
    fun stopRotate() {
        mHandler.removeMessages(MSG_ROTATE)
        visibility = View.GONE
    }

    private val mMatrix = Matrix()
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_ROTATE -> {
                    // 45 degrees every 100 ms tick gives 8 ticks, or 800 ms, for each full turn.
                    // The pivot is the view's size at that tick.
                    mMatrix.postRotate(ROTATION_SPEED.toFloat(), (width / 2).toFloat(), (height / 2).toFloat())
                    imageMatrix = mMatrix
                    // Each tick posts the next one, so the loop stops only when MSG_ROTATE is
                    // removed.
                    sendEmptyMessageDelayed(MSG_ROTATE, INTERVAL_ROTATE.toLong())
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the loop so the handler no longer posts rotations to a view that is not attached.
        mHandler.removeMessages(MSG_ROTATE)
    }

    companion object {
        private const val MSG_ROTATE = 0x1234
        private const val INTERVAL_ROTATE = 100
        private const val ROTATION_SPEED = 45
    }

}
