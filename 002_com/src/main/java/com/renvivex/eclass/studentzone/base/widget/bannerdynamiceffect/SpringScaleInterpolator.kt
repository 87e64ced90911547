/*
 * Spring easing: a sine wave with period equal to tension, damped by 2^(-10·input), rising from 0
 * and settling near 1 after overshooting.
 */
package com.renvivex.eclass.studentzone.base.widget.bannerdynamiceffect

import android.view.animation.Interpolator
import kotlin.math.pow
import kotlin.math.sin

class SpringScaleInterpolator(private val tension: Float): Interpolator {

    override fun getInterpolation(input: Float): Float {
        return (2.0.pow((-10 * input).toDouble()) * sin((input - tension / 4) * Math.PI * 2 / tension) + 1).toFloat()
    }

}
