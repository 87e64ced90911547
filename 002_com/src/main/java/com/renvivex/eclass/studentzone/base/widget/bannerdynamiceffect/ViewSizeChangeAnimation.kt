/*
 * Animates either a view's layout size or a TextView's text size, depending on which constructor
 * was used. The size constructor leaves startTextSize at -1, so each frame interpolates
 * layoutParams width and height from the size captured in initialize toward the targets. The text
 * constructor with a positive start size interpolates the text size instead. Every frame ends with
 * requestLayout so the new values take effect.
 */
package com.renvivex.eclass.studentzone.base.widget.bannerdynamiceffect

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.TextView

class ViewSizeChangeAnimation : Animation {
    private lateinit var view: View
    private var startHeight = 0
    private var startWidth = 0
    private var targetHeight = 0
    private var targetWidth = 0
    /**
     * -1 marks size mode; any start size above 0 switches applyTransformation to text mode.
     */
    private var startTextSize = -1f
    private var targetTextSize = -1f
    /**
     * Unit passed to setTextSize; 0 is TypedValue.COMPLEX_UNIT_PX.
     */
    private var textSizeUnit = 0

    constructor(view: View, targetHeight: Int, targetWidth: Int) {
        this.view = view
        this.targetHeight = targetHeight
        this.targetWidth = targetWidth
    }

    constructor(view: View, startTextSize: Float, targetTextSize: Float) {
        this.view = view
        this.startTextSize = startTextSize
        this.targetTextSize = targetTextSize
    }

    fun setTextSizeUnit(unit: Int) {
        this.textSizeUnit = unit
    }

    fun setTargetTextSize(size: Float) {
        this.targetTextSize = size
    }

    override fun applyTransformation(interpolatedTime: Float, transformation: Transformation) {
        // The text step is truncated to whole units: from 14 to 20, time 0.5 gives 17 and time 0.4
        // gives 16.
        if (this.startTextSize > 0) {
            (view as TextView).setTextSize(
                this.textSizeUnit,
                this.startTextSize + ((this.targetTextSize - this.startTextSize) * interpolatedTime).toInt()
            )
        } else {
            // Sizes are written through layoutParams, so the view must already have them; from 100
            // to 300 at time 0.25 gives 150.
            view.layoutParams.height =
                this.startHeight + ((this.targetHeight - this.startHeight) * interpolatedTime).toInt()
            view.layoutParams.width =
                this.startWidth + ((this.targetWidth - this.startWidth) * interpolatedTime).toInt()
        }
        view.requestLayout()
    }

    /**
     * The start size comes from the dimensions Android passes when the animation starts, so size
     * mode begins from the view's current size.
     */
    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        this.startHeight = height
        this.startWidth = width
        super.initialize(width, height, parentWidth, parentHeight)
    }

    override fun willChangeBounds(): Boolean {
        return true
    }
}
