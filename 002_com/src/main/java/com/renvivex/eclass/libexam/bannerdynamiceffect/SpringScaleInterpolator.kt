/*
 * Damped-spring interpolator: 2^(-10t) times a sine of the given period, plus 1. It gives 0 at
 * t=0, overshoots, and settles near 1 at t=1.
 */
package com.renvivex.eclass.libexam.bannerdynamiceffect

import android.view.animation.Interpolator
import kotlin.math.pow
import kotlin.math.sin

class SpringScaleInterpolator(private val period: Float) : Interpolator {
    override fun getInterpolation(input: Float): Float {
        return (2.0.pow((-10 * input).toDouble()) * sin((input - period / 4) * (2 * Math.PI) / period) + 1).toFloat()
    }
}
