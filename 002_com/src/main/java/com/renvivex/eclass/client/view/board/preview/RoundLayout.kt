/*
 * Frame layout that clips itself and its children to a rounded rectangle. The rectangle is rebuilt
 * after each layout and whenever the radius changes. A radius of 0 or below turns clipping off.
 */
package com.renvivex.eclass.client.view.board.preview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

class RoundLayout : FrameLayout {
    private var radius: Float = 4.0f
    private var clipPath: Path? = null
    private var bounds: RectF? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        setWillNotDraw(false)
        clipPath = Path()
        bounds = RectF()
    }

    private fun updateClipPath() {
        clipPath?.reset()
        clipPath?.addRoundRect(
            bounds, radius, radius,
            Path.Direction.CW
        )
    }

    /**
     * postInvalidate lets the radius be changed from a non-UI thread.
     */
    fun setRoundLayoutRadius(radius: Float) {
        this.radius = radius
        updateClipPath()
        postInvalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Subtracting 1 keeps the right and bottom edges inside the view, so 100×50 gives the
        // rectangle 0,0 to 99,49.
        bounds?.set(0F, 0F, measuredWidth.toFloat() - 1, measuredHeight.toFloat() - 1)
        updateClipPath()
    }

    override fun draw(canvas: Canvas) {
        if (radius > 0) {
            // Clipping before super.draw covers the background, the layout's own content and all
            // children.
            canvas.clipPath(clipPath)
        }
        super.draw(canvas)
    }
}
