/*
 * Draws a two-segment progress bar inside a rounded, clipped container. The container paints
 * colorArray[0] as its background and holds one child ProgressView. The child's width is the sum
 * of both segment values, taken as a percentage of the container's width. The child splits its own
 * width between the two values: the first part is a solid colorArray[0] fill or a rounded
 * gradient, and the rest is colorArray[1]. updateProgress drives the child, and setGradientColors
 * switches how the first part is drawn on later draws.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget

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

import com.renvivex.eclass.studentzone.myzone.R

class MultiProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    var colorArray: IntArray? = null

    var provider: ViewOutlineProvider? = null

    var childProgressView: ProgressView? = null

    private var isGradient = false
    private var mStartColor = 0
    private var mEndColor = 0

    init {
        val attr = context.obtainStyledAttributes(attrs, R.styleable.MultiProgressView)
        val cornerSize = attr.getDimension(R.styleable.MultiProgressView_bg_corner, 0f)
        val arrayRes = attr.getResourceId(R.styleable.MultiProgressView_color_array, 0)
        // color_array must name an int array of at least two colors: index 0 is the background and
        // the solid first part, and index 1 is the second part.
        colorArray = resources.getIntArray(arrayRes)
        attr.recycle()
        initColors(cornerSize)
        addProgressView()
    }

    private fun initColors(cornerSize: Float) {
        // The container and the child share this one provider, so both clip to the same corner
        // radius.
        provider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                outline?.setRoundRect(0, 0, view!!.width, view!!.height, cornerSize)
            }
        }

        setClipChildren(true)
        setClipToOutline(true)
        setBackgroundColor(colorArray!!.first())
        outlineProvider = provider
    }

    private fun addProgressView() {
        childProgressView = ProgressView(context)
        childProgressView?.setClipToOutline(true)
        childProgressView?.outlineProvider = provider
        // The child starts at zero width, so only the background shows until setSegments runs.
        val layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT)
        childProgressView?.layoutParams = layoutParams
        addView(childProgressView)
    }

    fun updateProgress(firstI: Int, secondI: Int) {
        // Posted, so the update runs on the UI thread after this call returns instead of right
        // away.
        post {
            childProgressView?.setSegments(firstI, secondI)
            invalidate()
        }
    }

    fun setGradientColors(startColor: Int, endColor: Int) {
        isGradient = true
        mStartColor = startColor
        // This only stores the colors and requests no redraw, so they appear on the next draw, for
        // example after updateProgress.
        mEndColor = endColor
    }

    inner class ProgressView(context: Context) : View(context) {
        private var first: Int = 0
        private var second: Int = 0
        private var paint = Paint(Paint.ANTI_ALIAS_FLAG)

        fun setSegments(firstI: Int, secondI: Int) {
            first = firstI
            second = secondI
            // Width is a percentage of the parent view's width
            layoutParams.width = this@MultiProgressView.width * (first + second) / 100
            // With a 300 px container, values 20 and 30 make the child 150 px wide; the integer
            // division truncates, and requestLayout applies the new width.
            requestLayout()
            invalidate()
        }

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
            val divider = colorArray
            // Splits the child's width in proportion to first. Continuing the example, 150 * 20 /
            // 50 = 60, so 0 to 60 is the first part and 60 to 150 the second. A total of zero
            // divides by 1 instead, which gives start 0.
            val start = width * first / if (first + second == 0) 1 else first + second
            if (isGradient) {
                val gradient = LinearGradient(
                    0f, 0f, start.toFloat(), 0f, mStartColor, mEndColor, Shader.TileMode.CLAMP
                )
                paint.shader = gradient
                // A corner radius of half the height gives the gradient part rounded, pill-shaped
                // ends.
                canvas?.drawRoundRect(0f, 0f, start.toFloat(), height.toFloat(), height/2f,height/2f,paint)
            } else {
                paint.color = divider!![0]
                canvas?.drawRect(0f, 0f, start.toFloat(), height.toFloat(), paint)
            }

            // Clears the gradient so the second part is painted in a plain color.
            paint.shader = null
            paint.color = colorArray!![1]
            canvas?.drawRect(start.toFloat(), 0f, width.toFloat(), height.toFloat(), paint)
        }

    }
}
