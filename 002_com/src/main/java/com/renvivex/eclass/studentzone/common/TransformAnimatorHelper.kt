/*
 * Animates a 0-to-1 or 1-to-0 progress value over a fixed duration with ObjectAnimator and
 * forwards every value to one percentage listener, which maps it onto a transform. The animator
 * finds the property by the name "percentage" and calls its setter, which notifies the listener.
 * Each start or rollback replaces the held animator, so cancel reaches only the latest one.
 */
package com.renvivex.eclass.studentzone.common

import android.animation.Animator
import android.animation.ObjectAnimator

class TransformAnimatorHelper {
    private var mAnimator: Animator? = null
    private var mPercentageListener: IPercentageListener? = null
    /**
     * Animation length in milliseconds. It is set only by the constructor.
     */
    private var mDuration = 0
    /**
     * The animator calls this setter on every frame, and a direct assignment notifies the listener
     * the same way.
     */
    var percentage = 0f
        set(value) {
            field = value
            mPercentageListener?.onPercentage(value)
        }

    @JvmOverloads
    fun startTransform(listener: IAnimationFinishListener? = null) {
        // Always starts from 0, whatever the current value, so starting during a rollback jumps
        // back to 0.
        mAnimator = ObjectAnimator.ofFloat(this, "percentage", 0.0f, 1.0f).setDuration(
            mDuration.toLong()
        )
        mAnimator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Android also calls onAnimationEnd after cancel, so the finish listener runs for
            // cancelled runs too.
            override fun onAnimationEnd(animation: Animator) {
                listener?.onAnimationFinished()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        mAnimator!!.start()
    }

    @JvmOverloads
    fun rollback(listener: IAnimationFinishListener? = null) {
        mAnimator = ObjectAnimator.ofFloat(this, "percentage", 1f, 0f).setDuration(
            mDuration.toLong()
        )
        mAnimator!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                listener?.onAnimationFinished()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        mAnimator!!.start()
    }

    fun cancel() {
        // An earlier animator that was replaced while still running can no longer be cancelled
        // from here.
        mAnimator?.takeIf { it.isRunning }?.cancel()
    }

    fun setPercentageListener(listener: IPercentageListener) {
        mPercentageListener = listener
    }

    fun interface IPercentageListener {
        fun onPercentage(percentage: Float)
    }

    fun interface IAnimationFinishListener {
        fun onAnimationFinished()
    }

    /**
     * No primary constructor is declared, so the duration must be supplied here.
     */
    constructor(duration: Int) {
        mDuration = duration
    }
}
