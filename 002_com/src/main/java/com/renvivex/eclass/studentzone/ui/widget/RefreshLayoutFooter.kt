/*
 * Draws the load-more footer for a SmartRefreshLayout as a centered row of a progress icon, a
 * spacer and a status text. The layout drives it through the RefreshFooter callbacks.
 * onStateChanged shows the loading icon and text on Loading and hides both on None.
 * onStartAnimator starts the stepped rotation. onFinish stops the rotation, then either shows a
 * failure message or hides the row. The noMoreData flag, set through setNoMoreData, is read by all
 * three and suppresses the loading display and the rotation.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.support.annotation.ColorInt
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
import com.renvivex.eclass.studentzone.R

class RefreshLayoutFooter(context: Context) : LinearLayout(context), RefreshFooter {

    private val textViewTitle: TextView = TextView(context)
    private val progressView: ImageView = ImageView(context)
    /**
     * Set only by setNoMoreData. While true, onStateChanged and onStartAnimator do nothing, and
     * onFinish hides the row even on failure.
     */
    private var noMoreData = false

    /**
     * Hint color, read once at construction. It is reapplied on each Loading state because
     * onFinish can leave the title red.
     */
    private val color: Int
    /**
     * One rotation is reused for every load. It is built in init and attached to progressView by
     * onStartAnimator.
     */
    private val animation: RotateAnimation

    init {
        val resources = context.resources
        color = ResourcesCompat.getColor(resources, R.color.textHint, null)
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER
        minimumHeight = resources.getDimensionPixelSize(R.dimen.refresh_layout_footer_height)
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                  resources.getDimension(R.dimen.text_minor))

        // Children are added as icon, spacer, title, so the row reads icon then text with a fixed
        // gap; both sizes are converted from dp to pixels.
        val progressSize = DensityUtil.dp2px(PROGRESS_SIZE_IN_DP)
        val titleSpace = DensityUtil.dp2px(TITLE_SPACE_IN_DP)
        addView(progressView, progressSize, progressSize)
        addView(View(context), titleSpace, titleSpace)
        addView(textViewTitle, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)

        // Rotates a full turn about the icon's own center (pivot 0.5, 0.5 relative to self) and
        // repeats every 800 ms until cancelled.
        animation = RotateAnimation(0f,
                                    360f,
                                    RotateAnimation.RELATIVE_TO_SELF,
                                    0.5f,
                                    RotateAnimation.RELATIVE_TO_SELF,
                                    0.5f).apply {
            duration = 800L
            repeatCount = Animation.INFINITE
            // Step the rotation in 8 discrete frames
            interpolator = object : Interpolator {
                override fun getInterpolation(input: Float): Float {
                    // For input 0.3, floor(2.4) is 2, giving 0.25, or 90 degrees. Outputs hold at
                    // 0, 0.125, ... 0.875, so the icon jumps in 45 degree steps.
                    return Math.floor(input * 8.0).toFloat() / 8.0f
                }
            }
        }
    }

    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        // Cancels, resets and detaches the rotation so the icon stops while the result is shown.
        progressView.animation?.cancel()
        progressView.animation?.reset()
        progressView.clearAnimation()

        // A failed load shows the error icon and red text unless noMoreData is set. Returning 1000
        // keeps the footer open that many milliseconds before closing; the hidden branch returns
        // 0.
        if (!success && !noMoreData) {
            textViewTitle.setText(R.string.refresh_failure)
            textViewTitle.setTextColor(ResourcesCompat.getColor(context.resources, R.color.red_fb, null))
            progressView.setImageResource(R.drawable.ic_refresh_error)
            progressView.visibility = View.VISIBLE
            textViewTitle.visibility = View.VISIBLE
            return 1000
        } else {
            progressView.visibility = View.GONE
            textViewTitle.visibility = View.GONE
        }
        return 0
    }

    override fun onStateChanged(refreshLayout: RefreshLayout,
                                oldState: RefreshState,
                                newState: RefreshState) {
        // Once noMoreData is set, state changes leave the views as they are.
        if (noMoreData) {
            return
        }
        // Only Loading and None change the views. Every other state keeps whatever is shown.
        when (newState) {
            RefreshState.Loading -> {
                textViewTitle.setTextColor(color)
                textViewTitle.text = context.getString(R.string.loading)
                progressView.setImageResource(R.drawable.ic_loading)
                progressView.visibility = View.VISIBLE
                textViewTitle.visibility = View.VISIBLE
            }
            RefreshState.None -> {
                progressView.visibility = View.GONE
                textViewTitle.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        this.noMoreData = noMoreData
        return true
    }

    override fun getView(): View {
        return this
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        // Translate moves the footer up together with the content as it is dragged into view.
        return SpinnerStyle.Translate
    }

    override fun onStartAnimator(layout: RefreshLayout, headHeight: Int, maxDragHeight: Int) {
        // The rotation starts only while more data is expected; otherwise the icon stays still.
        if (!noMoreData) {
            animation.start()
            progressView.animation = animation
        }
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    /**
     * The remaining callbacks are empty, so colors, drag progress and release leave this footer
     * unchanged.
     */
    override fun setPrimaryColors(@ColorInt vararg colors: Int) {}
    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {}
    override fun onPulling(percent: Float, offset: Int, headHeight: Int, maxDragHeight: Int) {}
    override fun onReleasing(percent: Float, offset: Int, headHeight: Int, maxDragHeight: Int) {}
    override fun onReleased(refreshLayout: RefreshLayout?, height: Int, extendHeight: Int) {}
    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}

    companion object {
        /**
         * Icon side and icon-to-text gap in dp, converted to pixels in init.
         */
        private const val PROGRESS_SIZE_IN_DP = 22f
        private const val TITLE_SPACE_IN_DP = 10f
    }
}
