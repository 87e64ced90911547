/*
 * Rounds progress down to eighths; input 0.3 gives floor(2.4)/8 = 0.25.
 */
package com.renvivex.eclass.studentzone.base.widget

import android.view.animation.Interpolator

import kotlin.math.floor

internal object StepInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float {
        return floor(8*input)/8f
    }
}
