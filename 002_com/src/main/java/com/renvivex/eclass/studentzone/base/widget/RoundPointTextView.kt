/*
 * A TextView whose left compound drawable is replaced by a round color dot taken from XML
 * attributes, with an optional shared square size for all of its compound drawables.
 */
package com.renvivex.eclass.studentzone.base.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView

import com.renvivex.eclass.studentzone.base.R
import com.renvivex.eclass.studentzone.base.widget.drawable.RoundColorDrawable

class RoundPointTextView : TextView {

  @JvmOverloads
  constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
    // Views created without attributes keep their drawables unchanged.
    attrs?.let {
      val typedArray = context.obtainStyledAttributes(it, R.styleable.RoundPointTextView)
      val compoundDrawableSize = typedArray.getDimensionPixelSize(R.styleable.RoundPointTextView_drawable_size, -1)
      val compoundDrawableColor = typedArray.getColor(R.styleable.RoundPointTextView_drawable_color, Color.TRANSPARENT)
      typedArray.recycle()

      val compoundDrawables = compoundDrawables
      compoundDrawables[0] = RoundColorDrawable(compoundDrawableColor)
      compoundDrawables.forEach {
        // -1 means drawable_size was not set and the bounds stay as they were; with 8 px, every
        // non-null drawable gets bounds 0, 0, 8, 8.
        if (compoundDrawableSize != -1) {
          it?.setBounds(0, 0, compoundDrawableSize, compoundDrawableSize)
        }
      }

      setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], compoundDrawables[2], compoundDrawables[3])
    }
  }
}
