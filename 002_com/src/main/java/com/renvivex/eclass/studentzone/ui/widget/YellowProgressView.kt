/*
 * Shows a loading icon that spins without end while the view is attached to a window. When the
 * view gets a nonzero height, updateParams scales the icon to a square that matches that height.
 * Attaching starts a main-looper Handler loop that rotates a shared Matrix 45 degrees about the
 * view center every 100ms and applies it as the image matrix, so one full turn takes 800ms.
 * Detaching removes the pending message.
 */
package com.renvivex.eclass.studentzone.ui.widget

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

class YellowProgressView @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    companion object {
        private const val MSG_ROTATE = 0x1234
        private const val INTERVAL_ROTATE = 100
        private const val ROTATION_SPEED = 45
    }

    init {
        init()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (h > 0) {
            updateParams(h)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startRotate()
    }

    private fun init() {
        // The MATRIX scale type is needed for the imageMatrix set on each rotation step to take
        // effect.
        scaleType = ImageView.ScaleType.MATRIX
        setBackgroundColor(Color.TRANSPARENT)
    }

    private fun updateParams(targetWH: Int) {
        val bitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_loading_yellow)
        val opts = BitmapFactory.Options()
        opts.outHeight = bitmap.width
        opts.outWidth = opts.outHeight
        // The scale comes from the bitmap width alone; for example, a 48px-wide icon in a
        // 96px-tall view is scaled by 2.
        val scaleWidth = targetWH.toFloat() / opts.outWidth
        val mt = Matrix()
        mt.postScale(scaleWidth, scaleWidth)
        val realBM = Bitmap.createBitmap(bitmap, 0, 0, opts.outWidth, opts.outWidth, mt, true)
        setImageBitmap(realBM)
    }

    /** 图片旋转Matrix  */
    private val mMatrix = Matrix()

    /**
     * mMatrix keeps adding rotations, so each step turns from the previous angle rather than from
     * zero.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_ROTATE) {
                mMatrix.postRotate(ROTATION_SPEED.toFloat(), (width / 2).toFloat(), (height / 2).toFloat())
                imageMatrix = mMatrix
                sendEmptyMessageDelayed(MSG_ROTATE, INTERVAL_ROTATE.toLong())
            }
        }
    }

    /**
     * 开始无限循环旋转动画
     */
    private fun startRotate() {
        // Clearing first keeps repeated attaches from running two rotation loops at once.
        mHandler.removeMessages(MSG_ROTATE)
        mHandler.sendEmptyMessageDelayed(MSG_ROTATE, INTERVAL_ROTATE.toLong())
        visibility = View.VISIBLE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mHandler.removeMessages(MSG_ROTATE)
    }
}
