/*
 * An ImageView that spins itself as a loading indicator, using an infinitely repeating rotation
 * animator. The animator is built at construction, started when the view is attached to a window
 * and cancelled when it is detached, so it only runs while the view is on screen. Each size change
 * recenters the pivot.
 */
package com.renvivex.eclass.client.view

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.widget.ImageView
import kotlin.math.floor

class LoadingImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {
    private lateinit var animator: ObjectAnimator
    
    init {
        initAnimation()
    }
    
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Keeps the rotation centered after every resize.
        pivotX = w / 2f
        pivotY = h / 2f
    }
    
    private fun initAnimation() {
        animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f)
        animator.duration = 1000
        // Steps the rotation in eight discrete jumps per turn
        animator.interpolator = Interpolator {
            // For example, at fraction 0.3 this gives floor(2.4)/8 = 0.25, or 90 degrees, so each
            // 45-degree step holds for 125 ms of the 1000 ms turn.
            floor(it * 8) / 8f
        }
        animator.repeatCount = Animation.INFINITE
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
