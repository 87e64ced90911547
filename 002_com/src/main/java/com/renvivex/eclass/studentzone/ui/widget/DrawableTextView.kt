/*
 * Resizes a TextView's compound drawables to a fixed width and height taken from XML attributes,
 * instead of using their intrinsic size. The size is read once when the view is inflated and
 * applied again every time start/top/end/bottom drawables are set from resources. Nothing is
 * resized unless both dimensions are given. When either one is missing, -1 stays in place as the
 * marker for "unset".
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.renvivex.eclass.studentzone.R

class DrawableTextView
@JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    private var mDrawableHeight = -1
    private var mDrawableWidth = -1

    init {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView)
            // styleable indices: width at 1, height at 0
            mDrawableWidth = array.getDimensionPixelSize(1, -1)
            mDrawableHeight = array.getDimensionPixelSize(0, -1)
            array.recycle()
            val drawables = compoundDrawables
            if (drawables.size < 4) return
            for (drawable in drawables) {
                if (drawable != null && mDrawableWidth != -1 && mDrawableHeight != -1) {
                    drawable.setBounds(0, 0, mDrawableWidth, mDrawableHeight)
                }
            }
            // Setting the drawables again is what makes the new bounds take effect in layout.
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
        }
    }

    override fun setCompoundDrawablesRelativeWithIntrinsicBounds(start: Int, top: Int, end: Int, bottom: Int) {
        // The superclass first gives each drawable its intrinsic bounds, and then the loop
        // replaces those bounds with the configured size.
        super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
        val drawables = compoundDrawables
        if (drawables.size < 4) return
        for (drawable in drawables) {
            if (drawable != null && mDrawableWidth != -1 && mDrawableHeight != -1) {
                drawable.setBounds(0, 0, mDrawableWidth, mDrawableHeight)
            }
        }
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }
}
