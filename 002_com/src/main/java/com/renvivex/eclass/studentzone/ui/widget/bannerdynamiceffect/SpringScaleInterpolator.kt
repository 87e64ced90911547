/*
 * Spring easing: 2^(-10t) times a sine, plus 1. It starts at 0, overshoots 1 and then settles near
 * 1; factor sets the wave length.
 */
package com.renvivex.eclass.studentzone.ui.widget.bannerdynamiceffect

import android.view.animation.Interpolator

class SpringScaleInterpolator(private val factor: Float) : Interpolator {
    override fun getInterpolation(input: Float): Float {
        return (Math.pow(2.0,
                         (-10 * input).toDouble()) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1).toFloat()
    }
}
