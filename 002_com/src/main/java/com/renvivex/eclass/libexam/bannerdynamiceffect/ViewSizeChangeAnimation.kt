/*
 * Animation that either resizes a view's layout params or changes a TextView's text size, chosen
 * by whether startTextSize is positive. In size mode, the start size comes from initialize, which
 * receives the view's current width and height. Each frame sets the interpolated values and
 * requests layout.
 */
package com.renvivex.eclass.libexam.bannerdynamiceffect

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.TextView

class ViewSizeChangeAnimation : Animation {
    private var view: View
    private var startHeight = 0
    private var endHeight = 0
    private var startWidth = 0
    private var endWidth = 0
    /**
     * The default of -1 keeps the size constructor in size mode. A text start size of zero or less
     * also falls into size mode.
     */
    private var startTextSize = -1f
    /**
     * Unit 0 is TypedValue's pixel unit unless setTextSizeUnit changes it.
     */
    private var textSizeUnit = 0
    private var endTextSize = -1f

    constructor(view: View, endHeight: Int, endWidth: Int) : super() {
        this.view = view
        this.endHeight = endHeight
        this.endWidth = endWidth
    }

    constructor(view: View, startTextSize: Float, endTextSize: Float) : super() {
        this.view = view
        this.startTextSize = startTextSize
        this.endTextSize = endTextSize
    }

    fun setTextSizeUnit(textSizeUnit: Int) {
        this.textSizeUnit = textSizeUnit
    }

    fun setEndTextSize(endTextSize: Float) {
        this.endTextSize = endTextSize
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // Only the change is truncated to Int, so text grows in whole steps: going from 12 to 18
        // at time 0.4 gives 12 + 2 = 14.
        if (startTextSize > 0) {
            (view as TextView).setTextSize(
                textSizeUnit,
                startTextSize + ((endTextSize - startTextSize) * interpolatedTime).toInt()
            )
        } else {
            // For example, height 100 to 300 at time 0.5 gives 200.
            view.layoutParams.height = startHeight + ((endHeight - startHeight) * interpolatedTime).toInt()
            view.layoutParams.width = startWidth + ((endWidth - startWidth) * interpolatedTime).toInt()
        }
        view.requestLayout()
    }

    override fun willChangeBounds(): Boolean {
        return true
    }

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        startHeight = height
        startWidth = width
        super.initialize(width, height, parentWidth, parentHeight)
    }
}
