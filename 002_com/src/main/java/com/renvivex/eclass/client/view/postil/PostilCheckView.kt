/*
 * Draws a stroked ring that marks the checked entry in a postil picker, and can play a short
 * scale-up pop. The ring uses the stored color, or a fixed gray when dimmed. Nothing is drawn
 * until setColorAndDim supplies a color.
 */
package com.renvivex.eclass.client.view.postil

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.renvivex.commons.utils.DensityUtils
import com.renvivex.eclass.client.R

class PostilCheckView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attributeSet, defStyleAttr) {
    private var color: Int? = null
    private var dimmed: Boolean = false
    val paint = Paint()

    init {
        paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas?) {
        this.color?.let {
            paint.color = if (dimmed) ContextCompat.getColor(context, R.color.gray_af_4c) else it
            paint.style = Paint.Style.STROKE
            // Width sets both center coordinates, so a square view is assumed. The radius is half
            // the width minus one dp converted by DensityUtils, which keeps the stroke inside the
            // bounds.
            canvas?.drawCircle(width.toFloat() / 2, width.toFloat() / 2, (width / 2f) - DensityUtils.dip2px(context, 1f), paint)
        }
    }

    /**
     * Only stores the values, and the next onDraw picks them up.
     */
    fun setColorAndDim(color: Int, dim: Boolean) {
        this.color = color
        this.dimmed = dim
    }

    fun animateScale() {
        val animatorX = ObjectAnimator.ofFloat(this, "scaleX", 0.8f, 1.0f).setDuration(200)
        val animatorY = ObjectAnimator.ofFloat(this, "scaleY", 0.8f, 1.0f).setDuration(200)
        // The pivot comes from half the item size resource, not the measured size. The 200 ms
        // scale from 0.8 to 1.0 therefore grows from the center when the view has that size.
        pivotX = context.resources.getDimension(R.dimen.postil_recycler_item_wh) / 2
        pivotY = pivotX
        AnimatorSet().apply {
            playTogether(animatorX, animatorY)
            start()
        }
    }

    companion object
}
