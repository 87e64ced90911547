/*
 * Clips this frame layout and its children to a rounded rectangle, default radius 4, rebuilt on
 * every layout and whenever the radius changes; draw applies the clip only when the radius is
 * positive and the path exists.
 */
package com.renvivex.eclass.studentzone.exercise.ui.board.preview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

internal class RoundLayout : FrameLayout {

    private var path : Path? = null
    private var rect : RectF? = null
    private var radius : Float = 4f

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun init() {
        // Lets the framework call draw for this group even without a background, so the clipping
        // override runs.
        setWillNotDraw(false)
        path = Path()
        rect = RectF()
    }

    private fun updateRoundPath() {
        path?.reset()
        path?.addRoundRect(rect, radius, radius, Path.Direction.CW)
    }

    fun setRoundLayoutRadius(r : Float) {
        radius = r
        updateRoundPath()
        // postInvalidate can be called off the UI thread; the new path takes effect at the next
        // draw.
        postInvalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The rect stops one pixel short of the measured size: a 100 × 50 view gives 0..99 by
        // 0..49.
        rect?.set(0f, 0f, measuredWidth.toFloat() - 1, measuredHeight.toFloat() - 1)
        updateRoundPath()
    }

    override fun draw(canvas: Canvas) {
        // the path only exists when the view was inflated through the two-argument constructor
        if (radius > 0f && path != null) {
            canvas.clipPath(path!!)
        }
        super.draw(canvas)
    }
}
