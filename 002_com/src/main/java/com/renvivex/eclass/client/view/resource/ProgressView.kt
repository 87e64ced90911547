/*
 * Shows a spinning loading image. setLoadingSize decodes and scales the bitmap. startRotation
 * starts a main-thread Handler loop that turns the image 45 degrees about the view centre every
 * 100 ms, through the image matrix. The loop reposts itself, so it ends only when stopRotation or
 * detachment removes the pending message; stopRotation also hides the view, while startRotation
 * shows it.
 */
package com.renvivex.eclass.client.view.resource

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.renvivex.eclass.client.R

class ProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    companion object {
        private const val WHAT_RESOURCE_LOADING = 0x1234
    }

    /**
     * Collects every rotation step and is never reset, so a restart carries on from the last
     * angle.
     */
    private val matrix = Matrix()

    init {
        initView()
    }

    private fun initView() {
        // The MATRIX scale type is needed for the imageMatrix set by the rotation loop to take
        // effect.
        scaleType = ImageView.ScaleType.MATRIX
        setBackgroundColor(android.graphics.Color.TRANSPARENT)
    }

    fun setLoadingSize(size: Int) {
        var bitmap = BitmapFactory.decodeResource(resources, R.mipmap.img_loading)
        val options = BitmapFactory.Options()
        val width = bitmap.width
        options.outWidth = options.outHeight
        // Scales the bitmap so its width becomes size; for a 200 px image and size 100, scale is
        // 0.5 and the result is 100 by 100.
        val scale: Float = size.toFloat() / width
        val scaleMatrix = Matrix()
        scaleMatrix.postScale(scale, scale)
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, width, scaleMatrix, true)
        setImageBitmap(bitmap)
    }

    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == WHAT_RESOURCE_LOADING) {
                matrix.postRotate(45.0f, (this@ProgressView.width / 2).toFloat(), (this@ProgressView.height / 2).toFloat())
                imageMatrix = matrix
                sendEmptyMessageDelayed(WHAT_RESOURCE_LOADING, 100)
            }
        }
    }

    fun startRotation() {
        // Clearing first keeps repeated calls from running two loops at double speed.
        handler.removeMessages(WHAT_RESOURCE_LOADING)
        handler.sendEmptyMessageDelayed(WHAT_RESOURCE_LOADING, 100)
        visibility = View.VISIBLE
    }

    fun stopRotation() {
        handler.removeMessages(WHAT_RESOURCE_LOADING)
        visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeMessages(WHAT_RESOURCE_LOADING)
    }

}
