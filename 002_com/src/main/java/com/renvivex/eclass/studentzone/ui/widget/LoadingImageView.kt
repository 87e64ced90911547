/*
 * Shows an image that spins without end while attached to a window, as a loading indicator. One
 * rotation animator is built at construction, started on attach and cancelled on detach, so it
 * does not run while off screen. The pivot is reset to the centre on every size change so the
 * image turns about its middle.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator
import android.widget.ImageView

class LoadingImageView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) : ImageView(context, attributeSet, style) {

    private lateinit var animator: ObjectAnimator

    init {
        initAnimation()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        pivotX = w / 2.0f
        pivotY = h / 2.0f
    }

    private fun initAnimation() {
        animator = ObjectAnimator.ofFloat(this, "rotation", 0F, 360F).apply {
            duration = 1000
            // Rotate in 8 discrete steps per turn
            interpolator = Interpolator {
                // Example: fraction 0.3 gives floor(2.4) = 2, so 2 / 8 = 0.25 and a rotation of
                // 90°. The image jumps 45° at a time.
                Math.floor((it * 8).toDouble()).toFloat() / 8.0f
            }
            repeatCount = ObjectAnimator.INFINITE
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator.cancel()
    }
}
