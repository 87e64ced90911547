package com.renvivex.eclass.studentzone.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/** A gallery page's picture, fitted into the page and shown at the gallery's default scale. */
class ZoomImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    fun setDefaultScale(scale: Float) {
        scaleX = scale
        scaleY = scale
    }

    /** The picture is not zoomed by touch, so it never goes below the scale it is shown at. */
    fun setMinScale(scale: Float) {}
}
