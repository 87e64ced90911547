/*
 * Image view that spins continuously while it is attached to a window. The animator is built once
 * at construction, started on attach and cancelled on detach. The pivot follows the view's centre
 * whenever its size changes.
 */
package com.renvivex.eclass.libexam.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator
import android.widget.ImageView
import kotlin.math.floor

/**
 * Description 自定义一个控件，更方便的设置加载动画
 */
class LoadingImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    private lateinit var rotationAnimator: ObjectAnimator

    init {
        initAnimation()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        pivotX = w / 2f
        pivotY = h / 2f
    }

    private fun initAnimation() {
        rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f)
        rotationAnimator.duration = 1000
        // Steps the rotation in eighths: input 0.3 gives floor(2.4)/8 = 0.25, so the image jumps
        // 45 degrees at a time, eight jumps per 1000 ms turn.
        rotationAnimator.interpolator = Interpolator { input ->
            floor(input * 8) / 8f
        }
        rotationAnimator.repeatCount = ObjectAnimator.INFINITE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        rotationAnimator.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        rotationAnimator.cancel()
    }
}
