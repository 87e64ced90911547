/*
 * A load-more footer for SmartRefreshLayout that shows an icon beside a short text. The layout
 * drives it: onStateChanged shows the loading text and icon when loading begins, onStartAnimator
 * spins the icon, and onFinish stops the spin and either shows a failure message or hides
 * everything. Once setNoMoreData(true) arrives, state changes and the spin are ignored and
 * finishing only hides the content.
 */
package com.renvivex.eclass.studentzone.base.widget

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.renvivex.eclass.studentzone.base.R

/**
 * A base footer view for refresh layout.
 */
class RefreshLayoutFooter(context: Context) : LinearLayout(context), RefreshFooter {

  private val textView = TextView(context)
  private val imageView = ImageView(context)
  /**
   * Resolved once; since a failure switches the text to red, the Loading state sets this color
   * back each time.
   */
  private val loadingColor = ResourcesCompat.getColor(context.resources, R.color.textHint, null)
  private var noMoreData = false

  /**
   * Rotates about the icon center, one turn per 800 ms, repeating until onFinish cancels it.
   */
  private val animation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
    duration = 800
    repeatCount = Animation.INFINITE
    // Breaks the turn into eight 45-degree jumps: input 0.3 gives floor(2.4) / 8 = 0.25, a
    // 90-degree rotation.
    interpolator = Interpolator { Math.floor((it * 8).toDouble()).toFloat() / 8 }
  }

  init {
    gravity = Gravity.CENTER
    orientation = HORIZONTAL
    minimumHeight = context.resources.getDimensionPixelSize(R.dimen.refresh_layout_footer_height)

    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_minor))
    // A fixed 22 dp square icon, then an empty 10 dp square view as the gap before the text.
    val iconWidth = DensityUtil.dp2px(22f)
    addView(imageView, iconWidth, iconWidth)

    val dividerWidth = DensityUtil.dp2px(10f)
    val divider = View(context)
    addView(divider, dividerWidth, dividerWidth)

    addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
  }

  companion object {

  }

  override fun getView(): View = this

  override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

  override fun setPrimaryColors(vararg colors: Int) {
  }

  override fun onStartAnimator(layout: RefreshLayout, height: Int, maxDragHeight: Int) {
    if (!noMoreData) {
      animation.start()
      // start() resets the start time, so the attached animation begins on its next frame.
      imageView.animation = animation
    }
  }

  /**
   * The returned number is the delay in milliseconds before the layout closes the footer: 1000
   * keeps the failure message visible for a moment, and 0 closes it at once.
   */
  override fun onFinish(layout: RefreshLayout, success: Boolean): Int {

    imageView.animation?.cancel()
    imageView.animation?.reset()
    imageView.clearAnimation()
    return if (!success && !noMoreData) {
      textView.setText(R.string.refresh_failure)
      textView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.red_fb, null))
      imageView.setImageResource(R.drawable.ic_refresh_error)
      imageView.visibility = View.VISIBLE
      textView.visibility = View.VISIBLE
      1000
    } else {
      imageView.visibility = View.GONE
      textView.visibility = View.GONE
      0
    }
  }

  override fun isSupportHorizontalDrag(): Boolean = false

  /**
   * Returning true tells the layout that the footer accepted the no-more-data state.
   */
  override fun setNoMoreData(noMoreData: Boolean): Boolean {
    this.noMoreData = noMoreData
    return true
  }

  override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {
  }

  override fun onPulling(percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
  }

  override fun onReleasing(percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
  }

  override fun onReleased(layout: RefreshLayout?, height: Int, maxDragHeight: Int) {
  }

  override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
    // With no more data, the content hidden by the last onFinish stays hidden.
    if (noMoreData) return

    when (newState) {
      RefreshState.None -> {
        imageView.visibility = View.GONE
        textView.visibility = View.GONE
      }
      RefreshState.Loading -> {
        textView.setTextColor(loadingColor)
        textView.text = context.getString(R.string.loading)
        imageView.setImageResource(R.drawable.ic_loading)

        imageView.visibility = View.VISIBLE
        textView.visibility = View.VISIBLE
      }
      else -> {
      }
    }
  }

  override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
  }

}
