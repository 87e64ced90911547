/*
 * A spinning image: while started, a main-thread handler rotates the image matrix by 45 degrees
 * every 100 ms, and start and stop also show and hide the view. setSpinnerSize scales the loading
 * bitmap so that its width equals the given size.
 */
package com.renvivex.eclass.studentzone.base.widget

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

import com.renvivex.eclass.studentzone.base.R

/**
 * A view for progress bar.
 */
class ProgressView : AppCompatImageView {

  companion object

  /**
   * Accumulates rotation across ticks and is never reset, so a restart continues from the last
   * angle.
   */
  private val rotateMatrix = Matrix()

  @SuppressLint("HandlerLeak")
  private val mHandler = object : Handler(Looper.getMainLooper()){
    override fun handleMessage(msg: Message) {
      when (msg.what) {
        0x1234 -> {
          // The pivot is the view center, read on each tick; eight ticks make a full turn in 800
          // ms.
          rotateMatrix.postRotate(45f, (width / 2).toFloat(), (height / 2).toFloat())
          imageMatrix = rotateMatrix
          sendEmptyMessageDelayed(0x1234, 100)
        }
        else -> { }
      }
    }
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    initView()
  }

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context) : this(context, null)

  private fun initView() {
    // The MATRIX scale type is needed for imageMatrix to take effect.
    scaleType = ImageView.ScaleType.MATRIX
    setBackgroundColor(Color.TRANSPARENT)
  }

  fun setSpinnerSize(size: Int) {
    val originalBitmap = BitmapFactory.decodeResource(resources, R.drawable.img_loading)
    val boundsOption = BitmapFactory.Options()

    val bitmapWidth: Int = originalBitmap.width
    boundsOption.outWidth = boundsOption.outHeight
    // Example: size 48 and a 96 px wide bitmap give scale 0.5 and a 48 by 48 result; only the top
    // square, width by width, is used.
    val scale: Float = size / bitmapWidth.toFloat()
    val matrix: Matrix = Matrix()
    matrix.postScale(scale, scale)
    setImageBitmap(Bitmap.createBitmap(originalBitmap, 0, 0, bitmapWidth, bitmapWidth, matrix, true))
  }

  fun start() {
    // Clearing pending ticks first keeps repeated start calls from running two loops at double
    // speed.
    mHandler.removeMessages(0x1234)
    mHandler.sendEmptyMessageDelayed(0x1234, 100)

    visibility = View.VISIBLE
  }

  fun stop() {
    mHandler.removeMessages(0x1234)
    visibility = View.GONE
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Stops ticking but leaves visibility unchanged; the spinner resumes only after another start.
    mHandler.removeMessages(0x1234)
  }
}
