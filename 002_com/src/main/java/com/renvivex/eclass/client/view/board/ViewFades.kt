package com.renvivex.eclass.client.view.board

import android.view.View
import android.view.animation.AlphaAnimation

/** Brings a dimmed board tool panel back to full strength. */
fun View.fadeIn() = fade(0.3f, 1f)

/** Dims a board tool panel while the student draws. */
fun View.fadeOut() = fade(1f, 0.3f)

private fun View.fade(from: Float, to: Float) {
    val animation = AlphaAnimation(from, to)
    animation.duration = 300
    animation.fillAfter = true
    startAnimation(animation)
}
