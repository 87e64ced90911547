/*
 * Serves as a pull-to-refresh header for SmartRefreshLayout, laying out a progress icon, an arrow,
 * a 10dp spacer and a status text in one centered horizontal row. The refresh layout drives it
 * through RefreshHeader callbacks. onStateChanged swaps the arrow, the progress icon and the
 * prompt text as the user pulls, passes the release point and starts refreshing. onStartAnimator
 * attaches an endless stepped rotation to the progress icon, and onFinish stops it and shows a
 * success or failure message. The drag, color and setup callbacks are empty, so drag distance and
 * primary colors have no effect on the header.
 */
package com.renvivex.eclass.studentzone.widget

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle
import com.scwang.smartrefresh.layout.util.DensityUtil
import com.renvivex.eclass.studentzone.R
import kotlin.math.floor

class TimelineRefreshLayoutHeader @JvmOverloads constructor(
    context: Context
) : LinearLayout(context), RefreshHeader {
    companion object {
        /**
         * Sizes in dp, converted to pixels with the library's DensityUtil when the children are
         * added.
         */
        private const val TITLE_SPACE_IN_DP = 10f
        private const val ARROW_SIZE_IN_DP = 22f
        private const val PROGRESS_SIZE_IN_DP = 22f
    }

    private val arrowView = ImageView(context)
    private val textViewTitle = TextView(context)
    private val progressView = ImageView(context)
    /**
     * Hint color for the prompt text, restored on each new pull because a failed refresh turns the
     * text red.
     */
    private val color = ResourcesCompat.getColor(resources, R.color.textHint, null)

    /**
     * Rotates around the icon's center, one full turn per 800 ms, repeating until onFinish cancels
     * it.
     */
    private val animation = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
        duration = 800
        // The interpolator snaps time to eighths, e.g. input 0.3 gives floor(2.4) / 8 = 0.25,
        // which is 90 degrees, so the icon jumps in 45-degree steps.
        repeatCount = RotateAnimation.INFINITE
        // 分8步跳动旋转
        interpolator = Interpolator { input ->
            floor((input * 8).toDouble()).toFloat() / 8
        }
    }

    init {
        gravity = Gravity.CENTER
        orientation = HORIZONTAL
        minimumHeight = resources.getDimensionPixelSize(R.dimen.refresh_layout_header_height)
        arrowView.setImageResource(R.drawable.ic_arrow_down)
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_minor))

        // Children are added in display order: progress icon, arrow, spacer, then text;
        // onStateChanged keeps only one of the two icons visible.
        addView(
            progressView,
            DensityUtil.dp2px(PROGRESS_SIZE_IN_DP),
            DensityUtil.dp2px(PROGRESS_SIZE_IN_DP)
        )
        addView(
            arrowView,
            DensityUtil.dp2px(ARROW_SIZE_IN_DP),
            DensityUtil.dp2px(ARROW_SIZE_IN_DP)
        )
        addView(View(context), DensityUtil.dp2px(TITLE_SPACE_IN_DP), DensityUtil.dp2px(TITLE_SPACE_IN_DP))
        addView(textViewTitle, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }

    override fun getView() = this@TimelineRefreshLayoutHeader

    override fun getSpinnerStyle() = SpinnerStyle.Translate

    override fun setPrimaryColors(vararg colors: Int) {}

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
    }

    override fun onPulling(percent: Float, offset: Int, headHeight: Int, maxDragHeight: Int) {
    }

    override fun onReleasing(percent: Float, offset: Int, headHeight: Int, maxDragHeight: Int) {
    }

    override fun onReleased(refreshLayout: RefreshLayout?, height: Int, maxDragHeight: Int) {
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        // Starts the rotation and attaches it to the icon; onFinish reads progressView.animation,
        // so it depends on this call having run first.
        animation.start()
        progressView.animation = animation
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        // Cancels, resets and detaches the rotation so no spin is left on the icon when the result
        // is shown.
        progressView.animation.cancel()
        progressView.animation.reset()
        progressView.clearAnimation()
        if (success) {
            // On success the icon is hidden and only the text remains.
            progressView.visibility = View.GONE
            textViewTitle.setText(R.string.refresh_success)
        } else {
            textViewTitle.setText(R.string.refresh_failure)
            // On failure the error icon and red text stay until the next None or PullDownToRefresh
            // state restores them.
            textViewTitle.setTextColor(ResourcesCompat.getColor(context.resources, R.color.red_fb, null))
            progressView.setImageResource(R.drawable.ic_refresh_error)
            progressView.visibility = View.VISIBLE
            textViewTitle.visibility = View.VISIBLE
        }
        // Returned to the refresh layout as the delay in milliseconds before the header closes.
        return 1000
    }

    override fun isSupportHorizontalDrag() = false

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {

    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // Only these four states change the views; all others leave them as they are.
        when (newState) {
            RefreshState.None,
            RefreshState.PullDownToRefresh -> {
                // Restores the loading image and hint color after a failure shown by onFinish and
                // animates the arrow back to point down.
                progressView.setImageResource(R.drawable.ic_loading)
                arrowView.animate().rotation(0f)
                textViewTitle.setTextColor(color)
                textViewTitle.text = context.getString(R.string.pull_to_refresh)
                arrowView.visibility = View.VISIBLE
                progressView.visibility = View.GONE
            }
            RefreshState.Refreshing -> {
                textViewTitle.text = context.getString(R.string.refreshing)
                progressView.visibility = View.VISIBLE
                arrowView.visibility = View.GONE
            }
            RefreshState.ReleaseToRefresh -> {
                textViewTitle.text = context.getString(R.string.release_to_refresh)
                // Flips the arrow by animating it to 180 degrees; returning to PullDownToRefresh
                // animates it back to 0.
                arrowView.animate().rotation(180f)
            }
            else -> {
            }
        }
    }

}
