/*
 * A collapsible text block that shows one line plus an expand/collapse toggle when its text runs
 * past one line. setText marks a relayout, and the next onMeasure measures the full text and
 * records the heights needed to collapse and expand it. A click on the toggle or the text flips
 * the state and animates this view's layout height between those heights. Touches are held back
 * from children while the animation runs. It requires child views with the ids expandable_toggle
 * and expandable_content.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R

class ExpandableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr),
    View.OnClickListener {

    private val toggleController: ToggleController

    private lateinit var textViewToggle: TextView
    private lateinit var textViewContent: TextView

    /**
     * relayout is set only by setText, so the two-pass measurement runs once per new text rather
     * than on every measure.
     */
    private var relayout = false
    private var collapsed: Boolean = true
    private var textHeightWithMaxLines: Int = 0
    private var marginBetweenTextAndBottom: Int = 0
    private var collapsedHeight: Int = 0
    private var animating = false

    init {
        // The view stays hidden until setText supplies non-empty text.
        visibility = View.GONE
        val expandString = context.getString(R.string.zone_record_expand)
        val zoomString = context.getString(R.string.zone_record_zoom)
        toggleController = ToggleController(expandString, zoomString)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        textViewToggle = findViewById(R.id.expandable_toggle)
        textViewContent = findViewById(R.id.expandable_content)
        textViewToggle.setOnClickListener(this)
        textViewContent.setOnClickListener(this)

        toggleController.setToggleView(textViewToggle)
        toggleController.changeState(collapsed)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // In the first pass the toggle is hidden and lines are unlimited, so the full line count
        // and height can be read.
        if (relayout && visibility != View.GONE) {
            relayout = false
            textViewToggle.visibility = View.GONE
            textViewContent.maxLines = Integer.MAX_VALUE
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)

            // For one line or fewer the toggle stays GONE, and onClick then ignores clicks.
            if (textViewContent.lineCount <= COLLAPSED_LINES) {
                return
            }

            textHeightWithMaxLines = getRealTextViewHeight(textViewContent)
            if (collapsed) {
                textViewContent.maxLines = COLLAPSED_LINES
            }
            textViewToggle.visibility = View.VISIBLE
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            if (collapsed) {
                // The gap between the text's bottom and this view's bottom is known only after
                // layout, so it is read in a posted callback. The animation subtracts it when it
                // sizes the text.
                textViewContent.post { marginBetweenTextAndBottom = height - textViewContent.height }
                // collapsedHeight is recorded only while collapsed, and collapsing animates back
                // to it.
                collapsedHeight = measuredHeight
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onClick(v: View) {
        if (textViewToggle.visibility != View.VISIBLE) return
        collapsed = !collapsed
        toggleController.changeState(collapsed)

        animating = true
        val anim: Animation
        if (collapsed) {
            anim = ExpandCollapseAnimation(this, height, collapsedHeight)
        } else {
            // The expanded target adds the hidden text height to the current height. Example:
            // height 100, visible text 40, full text 160 gives 100 + 160 - 40 = 220.
            anim = ExpandCollapseAnimation(this, height, height + textHeightWithMaxLines - textViewContent.height)
        }
        anim.fillAfter = true
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                clearAnimation()
                animating = false
            }

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {}
        })
        this.clearAnimation()
        startAnimation(anim)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While animating, this view takes every touch, so children cannot be clicked
        // mid-animation.
        return animating
    }

    fun setText(text: CharSequence?) {
        relayout = true
        textViewContent.text = text
        visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE

        clearAnimation()
        // This resets a fixed height left by a previous animation so the new text measures freely.
        // It needs layoutParams to be set and onFinishInflate to have run.
        layoutParams.height = LayoutParams.WRAP_CONTENT
        requestLayout()
    }

    private inner class ExpandCollapseAnimation constructor(private val mTargetView: View, private val mStartHeight: Int, private val mEndHeight: Int) : Animation() {
        init {
            duration = ANIMATION_DURATION.toLong()
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // The height is interpolated linearly. The text's maxHeight follows it minus the
            // bottom margin, so the text is clipped or revealed as the container resizes.
            val newHeight = (mStartHeight + (mEndHeight - mStartHeight) * interpolatedTime).toInt()
            textViewContent.maxHeight = newHeight - marginBetweenTextAndBottom
            mTargetView.layoutParams.height = newHeight
            mTargetView.requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    private class ToggleController constructor(private val expandText: String, private val collapseText: String) {
        private var textViewToggle: TextView? = null

        fun setToggleView(toggleView: TextView) {
            textViewToggle = toggleView
        }

        fun changeState(collapsed: Boolean) {
            textViewToggle?.text = if (collapsed) expandText else collapseText

            textViewToggle?.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    if (collapsed) R.drawable.ic_triangle_down_small_selected_normal else R.drawable.ic_triangle_small_selected_normal, 0)
        }
    }

    companion object {
        private const val ANIMATION_DURATION = 200
        private const val COLLAPSED_LINES = 1

        private fun getRealTextViewHeight(textView: TextView): Int {
            // getLineTop(lineCount) gives the bottom of the last line; adding the compound
            // paddings gives the full unclipped text height. It needs a laid-out TextView, since
            // layout is null before measurement.
            return textView.layout.getLineTop(textView.lineCount) + (textView.compoundPaddingTop + textView.compoundPaddingBottom)
        }
    }
}
