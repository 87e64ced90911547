/*
 * Draws a rounded bar that splits its width between two segments in proportion to two values. The
 * container clips itself and a child `ProgressView` to a rounded outline. Colours come from a
 * styled integer-array resource: entry 0 fills the left segment, entry 1 the right segment, and
 * the last entry is the container background.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.R

class MultiProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr) {

    var colorArray: IntArray? = null
    var provider: ViewOutlineProvider? = null
    var childProgressView: ProgressView? = null

    init {
        // Indices 0 and 1 are positions within `R.styleable.MultiProgressView`. If the colours
        // attribute is missing, resource id 0 is read and `getIntArray` throws.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MultiProgressView)

        val radius = typedArray.getDimension(0, 0.0f)
        val colors = typedArray.getResourceId(1, 0)
        colorArray = resources.getIntArray(colors)

        typedArray.recycle()

        // Must follow the assignment of `colorArray`, because `initColors` reads its last entry.
        initColors(radius)
        initProgressView()


    }

    private fun initColors(radius: Float) {
        provider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                // The outline is rebuilt from the size of whichever view is passed in, so one
                // provider serves both the container and the child.
                outline?.setRoundRect(0, 0, view!!.width, view!!.height, radius)
            }
        }
        clipChildren = true
        // Children are clipped to the container's rounded outline as well as the container itself.
        clipToOutline = true
        setBackgroundColor(colorArray!!.last())
        outlineProvider = provider
    }

    private fun initProgressView() {
        childProgressView = ProgressView(context)
        childProgressView?.clipToOutline = true
        childProgressView?.outlineProvider = provider
        // The child's height matches the container and its width starts at 0.
        childProgressView?.layoutParams = FrameLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        addView(childProgressView)
    }

    /**
     * This is an inner class so it can read the outer `colorArray` and gradient fields.
     */
    inner class ProgressView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private var firstValue: Int = 0
        private var secondValue: Int = 0

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
            // Draw the progress left part
            val firstWidth = if ((firstValue + secondValue) == 0) {
                width * firstValue / 1
            } else {
                width * firstValue / (firstValue + secondValue)
            }
            if (useGradient) {
                // The gradient spans only the left segment and is drawn as a pill with corner
                // radius height/2.
                paint.shader = LinearGradient(
                    0f, 0f, firstWidth.toFloat(), 0f,
                    gradientStartColor,
                    gradientEndColor,
                    Shader.TileMode.CLAMP
                )
                canvas?.drawRoundRect(
                    0f, 0f, firstWidth.toFloat(), height.toFloat(),
                    height / 2f, height / 2f, paint
                )
            } else {

                paint.color = colorArray!![0]
                canvas?.drawRect(0f, 0f, firstWidth.toFloat(), height.toFloat(), paint)
            }

            // Draw the progress right part
            paint.shader = null
            paint.color = colorArray!![1]
            // The right segment fills from `firstWidth` to the full width, so `colorArray` needs
            // at least two entries.
            canvas?.drawRect(firstWidth.toFloat(), 0f, width.toFloat(), height.toFloat(), paint)
        }
    }

    /**
     * `ProgressView.onDraw` reads these fields. With their defaults, the solid `colorArray[0]`
     * path is drawn.
     */
    private var useGradient = false
    private var gradientStartColor = 0
    private var gradientEndColor = 0


}
