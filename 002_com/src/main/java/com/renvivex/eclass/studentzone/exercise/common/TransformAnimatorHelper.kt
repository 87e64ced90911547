/*
 * Animates a progress value from 0 to 1, or from 1 back to 0, over a fixed duration and passes
 * each step to a listener. ObjectAnimator reaches the "percentage" property through setPercentage
 * and getPercentage by reflection. On each frame, setPercentage stores the value and notifies the
 * percentage listener, and the optional finish listener runs when the animation ends.
 */
package com.renvivex.eclass.studentzone.exercise.common

import android.animation.Animator
import android.animation.ObjectAnimator

class TransformAnimatorHelper(private val mDuration: Int) {

    private var mAnimator: Animator? = null
    private var percentage: Float = 0f
    private var mPercentageListener: IPercentageListener? = null

    @JvmOverloads
    fun startTransform(listener: IAnimationFinishListener? = null) {
        // Each call replaces mAnimator with a new animator, so cancel acts only on the most recent
        // one.
        mAnimator = ObjectAnimator.ofFloat(this, "percentage", 0f, 1f)
                .setDuration(mDuration.toLong())

        mAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // Android also calls onAnimationEnd after a cancel, so the finish listener runs
                // for cancelled animations too.
                listener?.onAnimationFinished()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        mAnimator?.start()
    }

    @JvmOverloads
    fun rollback(listener: IAnimationFinishListener? = null) {
        mAnimator = ObjectAnimator.ofFloat(this, "percentage", 1f, 0f)
                .setDuration(mDuration.toLong())

        mAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                listener?.onAnimationFinished()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        mAnimator?.start()
    }

    /**
     * The animator calls this on every frame by looking up the property name, so the name must
     * keep matching "percentage".
     */
    fun setPercentage(percentage: Float) {
        this.percentage = percentage
        mPercentageListener?.onPercentageChanged(percentage)
    }

    fun getPercentage() = percentage

    fun setPercentageListener(listener: IPercentageListener) {
        this.mPercentageListener = listener
    }

    fun cancel() {
        // The running check skips the call when no animator has started or the last one has
        // already ended.
        if (mAnimator != null && mAnimator!!.isRunning) {
            mAnimator!!.cancel()
        }
    }

    interface IPercentageListener {
        fun onPercentageChanged(percentage: Float)
    }

    interface IAnimationFinishListener {
        fun onAnimationFinished()
    }
}
