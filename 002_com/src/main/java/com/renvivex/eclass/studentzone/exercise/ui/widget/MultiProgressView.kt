/*
 * Draws a two-segment horizontal progress bar inside a rounded FrameLayout whose own background,
 * the last color of the styled color array, fills the part not yet reached. The constructor reads
 * the corner radius and color array, builds one shared rounded outline and adds a single
 * ProgressView child that starts at zero width. setProgress posts the update so it runs after
 * layout. The child then widens itself to the combined percentage of the parent's width and paints
 * the first segment followed by the second inside that width.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import com.renvivex.eclass.studentzone.exercise.R

/**
 * 两段渐变进度条
 */
class MultiProgressView: FrameLayout {
    /**
     * Shared by this view and the child, so both clip to rounded rects with the same radius.
     */
    var provider: ViewOutlineProvider? = null
    /**
     * Index 0 colors the first segment, index 1 the second, and the last entry is the container
     * background.
     */
    var colorArray: IntArray? = null
    var childProgressView: ProgressView? = null
    private var gradient: Boolean = false
    private var startColor: Int = 0
    private var endColor: Int = 0

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiProgressView)
        val radius = typedArray.getDimension(R.styleable.MultiProgressView_bg_corner, 0f)
        val colorArrayId = typedArray.getResourceId(R.styleable.MultiProgressView_color_array, 0)
        // Resolved before initColors and onDraw, which both dereference it with !!.
        colorArray = resources.getIntArray(colorArrayId)
        typedArray.recycle()
        initColors(radius)
        initChildProgressView()
    }

    private fun initColors(radius: Float) {
        provider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                // Uses the size of whichever view is being outlined, so the child's rounded clip
                // follows its current width.
                outline?.setRoundRect(0, 0, view?.width!!, view?.height!!, radius)
            }
        }
        clipChildren = true
        clipToOutline = true
        // Visible only to the right of the child, which covers the first plus second percentage.
        setBackgroundColor(colorArray!!.last())
        outlineProvider = provider
    }

    private fun initChildProgressView() {
        childProgressView = ProgressView(context)
        childProgressView?.clipToOutline = true
        childProgressView?.outlineProvider = provider
        // Zero width keeps the bar empty until setProgress sizes it.
        val childParams = FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT)
        childProgressView?.layoutParams = childParams
        this.addView(childProgressView)
    }

    /**
     * 设置第一第二段进度
     */
    fun setProgress(first: Int, second: Int) {
        // Posting defers the update until after layout, so the parent width read in the child's
        // setProgress is not zero on a first call made during setup.
        post {
            childProgressView?.setProgress(first, second)
            invalidate()
        }
    }

    inner class ProgressView(context: Context) : View(context) {
        private var firstProgress: Int = 0
        private var secondProgress: Int = 0
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

        fun setProgress(first: Int, second: Int) {
            firstProgress = first
            secondProgress = second
            // Width in pixels is the combined percentage of the parent width, e.g. parent 400 px
            // with 30 and 20 gives 400 * 50 / 100 = 200 px.
            layoutParams.width = this@MultiProgressView.width * (firstProgress + secondProgress) / 100
            requestLayout()
            invalidate()
        }

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
            // First segment's share of the child's width, e.g. 200 px with 30 and 20 gives 200 *
            // 30 / 50 = 120 px; the divisor falls back to 1 when both are zero, giving 0.
            val firstEnd = width * firstProgress / (if (firstProgress + secondProgress == 0) 1 else firstProgress + secondProgress)
            if (gradient) {
                paint.shader = LinearGradient(0f, 0f, firstEnd.toFloat(), 0f, startColor, endColor, Shader.TileMode.CLAMP)
                canvas?.drawRoundRect(0f, 0f, firstEnd.toFloat(), height.toFloat(), height / 2f, height / 2f, paint)
            } else {
                paint.color = colorArray!![0]
                canvas?.drawRect(0f, 0f, firstEnd.toFloat(), height.toFloat(), paint)
            }
            // Second segment runs from firstEnd to the child's right edge, and the shader is
            // cleared so it is a flat color.
            paint.color = colorArray!![1]
            paint.shader = null
            canvas?.drawRect(firstEnd.toFloat(), 0f, width.toFloat(), height.toFloat(), paint)
        }
    }
}
