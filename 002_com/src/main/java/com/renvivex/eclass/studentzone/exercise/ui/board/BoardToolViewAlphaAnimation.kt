/*
 * Extension helpers that fade a FrameLayout between 30% and full opacity over 300 ms. When the
 * fade ends, they set its bottom margin to 16 pixels after brightening and to 0 after dimming. The
 * alpha property is set to 1 first, so the animation's range alone decides what is seen. fillAfter
 * keeps the final opacity on screen after the animation stops.
 */
package com.renvivex.eclass.studentzone.exercise.ui.board

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.View
import android.widget.FrameLayout

fun FrameLayout.fadeIn() {
    alpha = 1f
    val alphaAnimation = AlphaAnimation(0.3f, 1f)
    startAnimation(alphaAnimation)
    alphaAnimation.run {
        fillAfter = true
        duration = 300
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                // The cast needs the view's parent to be a FrameLayout, or it throws
                // ClassCastException. Reassigning layoutParams requests a new layout, so the
                // margin change takes effect.
                val layoutParams = this@fadeIn.layoutParams as FrameLayout.LayoutParams
                layoutParams.bottomMargin = 16
                this@fadeIn.layoutParams = layoutParams
            }
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
    }
}

fun FrameLayout.fadeToDim() {
    alpha = 1f
    val alphaAnimation = AlphaAnimation(1f, 0.3f)
    startAnimation(alphaAnimation)
    alphaAnimation.run {
        fillAfter = true
        duration = 300
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                val layoutParams = this@fadeToDim.layoutParams as FrameLayout.LayoutParams
                layoutParams.bottomMargin = 0
                this@fadeToDim.layoutParams = layoutParams
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
    }
}

/** Makes a hidden view visible again (the preview strip before it slides in). */
fun View.show() {
    visibility = View.VISIBLE
}
