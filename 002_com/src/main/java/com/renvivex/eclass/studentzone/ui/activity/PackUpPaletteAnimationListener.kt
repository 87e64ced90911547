/*
 * An animation listener whose start, end and repeat callbacks all do nothing.
 */
package com.renvivex.eclass.studentzone.ui.activity

import android.view.animation.Animation

class PackUpPaletteAnimationListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}
