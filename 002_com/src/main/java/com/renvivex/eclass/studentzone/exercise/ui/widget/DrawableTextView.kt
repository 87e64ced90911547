/*
 * A TextView that resizes its compound drawables to one fixed width and height taken from the
 * drawable_width and drawable_height XML attributes. The size is applied once, after the
 * superclass constructor has loaded any XML drawables. It is applied again whenever drawables are
 * set by resource id through the relative setter with intrinsic bounds. Both paths change each
 * drawable's bounds and then pass the same array back to setCompoundDrawables so the new bounds
 * are used.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.renvivex.eclass.studentzone.exercise.R

/**
 * 支持设置图标宽度高度
 */
class DrawableTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    /**
     * -1 means the attribute was not given; bounds change only when both width and height are set.
     */
    private var drawableWidth = -1

    private var drawableHeight = -1

    init {
        // TextView's constructor has already read the XML drawables, so compoundDrawables is
        // filled by the time this runs.
        loadAttributes(context, attrs)
    }

    private fun loadAttributes(context: Context, attrs: AttributeSet?) {
        attrs?.apply {
            val typeArray = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView)
            drawableWidth =
                typeArray.getDimensionPixelSize(R.styleable.DrawableTextView_drawable_width, -1)
            drawableHeight =
                typeArray.getDimensionPixelSize(R.styleable.DrawableTextView_drawable_height, -1)
            typeArray.recycle()
            val drawables = compoundDrawables
            if (drawables.size < 4) {
                return
            }
            // Empty slots are skipped. For example, width 24px and height 16px give every present
            // drawable the bounds 0,0,24,16, whatever its intrinsic size.
            drawables.forEach {
                it?.run {
                    if (drawableWidth != -1 && drawableHeight != -1) {
                        setBounds(0, 0, drawableWidth, drawableHeight)
                    }
                }
            }
            setCompoundDrawables(
                drawables[0],
                drawables[1],
                drawables[2],
                drawables[3]
            )
        }
    }

    override fun setCompoundDrawablesRelativeWithIntrinsicBounds(
        start: Int,
        top: Int,
        end: Int,
        bottom: Int
    ) {
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
        // super has just applied intrinsic bounds; they are overwritten here with the configured
        // size.
        val drawables = compoundDrawables
        if (drawables.size < 4) {
            return
        }
        drawables.forEach {
            it?.run {
                if (drawableWidth != -1 && drawableHeight != -1) {
                    setBounds(0, 0, drawableWidth, drawableHeight)
                }
            }
        }
        setCompoundDrawables(
            drawables[0],
            drawables[1],
            drawables[2],
            drawables[3]
        )
    }

}
