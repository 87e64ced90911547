/*
 * Gives the text view a round colour dot as its left compound drawable, with the colour read from
 * the styleable's entry at index 0. If the entry at index 1 gives a size, every compound drawable
 * is bounded to that square. The work runs only when an AttributeSet is passed.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.drawable.RoundColorDrawable

import kotlin.jvm.JvmOverloads

class RoundPointTextView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = 0
) : TextView(context, attributeSet, style) {
    init {
        attributeSet?.apply {
            val ta = context.obtainStyledAttributes(attributeSet, R.styleable.RoundPointTextView)
            // -1 means no size was given, and then existing bounds are left alone.
            val size = ta.getDimensionPixelSize(
                1,
                -1
            )
            val color = ta.getColor(0, 0)
            ta.recycle()
            val drawables = compoundDrawables
            // This replaces any left drawable set in XML.
            drawables[0] = RoundColorDrawable(color)
            for (drawable in drawables) {
                if (drawable != null && size != -1) {
                    drawable.setBounds(0, 0, size, size)
                }
            }
            // This plain setter uses the bounds set above rather than intrinsic ones.
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
        }
    }
}
