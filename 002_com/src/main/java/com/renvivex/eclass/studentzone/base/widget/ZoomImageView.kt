package com.renvivex.eclass.studentzone.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/** A gallery page's picture, fitted into the page and shown at the gallery's default scale. */
class ZoomImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    /** The smallest scale a pinch may reach (the recommended-answer gallery sets it). */
    var minScale = 1f

    fun setDefaultScale(scale: Float) {
        scaleX = scale
        scaleY = scale
    }
}
