/*
 * An ImageView that spins around its centre while attached. StepInterpolator makes it turn in
 * eight jumps per one-second revolution, and the spin repeats indefinitely.
 */
package com.renvivex.eclass.studentzone.base.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class LoadingImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    init {
        setupAnimator()
    }

    /**
     * lateinit has no initializer, so the value assigned by setupAnimator in the earlier init
     * block is kept.
     */
    private lateinit var animator: ObjectAnimator

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The pivot follows the current size so the rotation stays centred.
        pivotX = w/2f
        pivotY = h/2f
    }

    private fun setupAnimator() {
        animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
            duration = 1000L
            interpolator = StepInterpolator
            repeatCount = ObjectAnimator.INFINITE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling on detach stops the endless animation from running off-screen; attaching
        // again restarts it.
        animator.cancel()
    }
}
