/*
 * Animates a view from its current size to a target width and height, or a TextView between two
 * text sizes. It uses text mode whenever initialTextSize is above 0.
 */
package com.renvivex.eclass.studentzone.ui.widget.bannerdynamiceffect

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.TextView

class ViewSizeChangeAnimation : Animation {
    private var initialHeight: Int = 0
    private var initialWidth: Int = 0
    private var targetHeight: Int = 0
    private var targetWidth: Int = 0

    /**
     * Stays -1 under the size constructor, which sends applyTransformation to the size branch.
     */
    private var initialTextSize: Float = -1f
    var targetTextSize: Float = -1f
    /**
     * Passed to setTextSize as the unit. 0 is TypedValue.COMPLEX_UNIT_PX, so set it before
     * starting to use another unit.
     */
    var unit: Int = 0
    internal var view: View

    constructor(view: View, targetHeight: Int, targetWidth: Int) : super() {
        this.view = view
        this.targetHeight = targetHeight
        this.targetWidth = targetWidth
    }

    constructor(view: View, initialTextSize: Float, targetTextSize: Float) : super() {
        this.view = view
        this.initialTextSize = initialTextSize
        this.targetTextSize = targetTextSize
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // The change is truncated to whole units: 14 to 18 at time 0.6 gives 14 + 2 = 16. The view
        // must be a TextView here.
        if (initialTextSize > 0)
            (view as TextView).setTextSize(
                unit,
                initialTextSize + ((targetTextSize - initialTextSize) * interpolatedTime).toInt())
        else {
            // Height 100 to 200 at time 0.25 gives 125.
            view.layoutParams.height = initialHeight + ((targetHeight - initialHeight) * interpolatedTime).toInt()
            view.layoutParams.width = initialWidth + ((targetWidth - initialWidth) * interpolatedTime).toInt()
        }
        view.requestLayout()
    }

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        // The start size comes from the dimensions passed in when the animation begins, not from a
        // constructor.
        initialHeight = height
        initialWidth = width
        super.initialize(width, height, parentWidth, parentHeight)
    }

    override fun willChangeBounds(): Boolean {
        return true
    }
}
