package com.renvivex.eclass.studentzone.ui.board

import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout

/**
 * Alpha is set to 1 before animating, so when fillAfter is dropped the view stays fully opaque.
 */
fun FrameLayout.showToolView() {
    alpha = 1f
    val alphaAnimation = AlphaAnimation(0.3f, 1f)
    startAnimation(alphaAnimation)
    alphaAnimation.run {
        fillAfter = true
        duration = 300
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                val layoutParams = this@showToolView.layoutParams as FrameLayout.LayoutParams
                // Margin of 16 is raw pixels, not dp, applied only once the 300 ms fade has ended.
                layoutParams.bottomMargin = 16
                this@showToolView.layoutParams = layoutParams
            }
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
    }
}

/**
 * Mirror of showToolView: fades to 0.3 and clears the bottom margin after the fade.
 */
fun FrameLayout.hideToolView() {
    alpha = 0.3f
    // Listener is attached after startAnimation; this works as the animation begins on the next
    // frame.
    val alphaAnimation = AlphaAnimation(1f, 0.3f)
    startAnimation(alphaAnimation)
    alphaAnimation.run {
        fillAfter = true
        duration = 300
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                val layoutParams = this@hideToolView.layoutParams as FrameLayout.LayoutParams
                layoutParams.bottomMargin = 0
                this@hideToolView.layoutParams = layoutParams
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
    }
}
