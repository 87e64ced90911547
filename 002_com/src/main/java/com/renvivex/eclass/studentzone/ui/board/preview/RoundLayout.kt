/*
 * Clips a FrameLayout's whole drawing, background and children alike, to a rounded rectangle.
 * onLayout sizes the rectangle to the measured bounds and rebuilds the path. draw applies the clip
 * before the normal drawing runs. setRoundLayoutRadius rebuilds the path and requests a redraw.
 */
package com.renvivex.eclass.studentzone.ui.board.preview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

class RoundLayout: FrameLayout {
    /**
     * 绘制圆角矩形的路径
     */
    private var roundPath: Path? = null
    private var rectF: RectF? = null
    /**
     * 圆角矩形的半径，单位：px
     * 默认为 4.0f
     */
    private var roundLayoutRadius = 4.0f

    constructor(context: Context)
            : super(context) {
        init()
    }



    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        // Without this, a ViewGroup without a background can skip draw(), and then the clip below
        // would never apply.
        setWillNotDraw(false)
        roundPath = Path()
        rectF = RectF()
    }

    /**
     * 封装绘制圆角的路径
     */
    private fun setRoundPath() {
        // Rebuilding from rectF means the path stays empty until the first layout has sized it.
        if (roundPath != null) {
            roundPath!!.reset()
            roundPath!!.addRoundRect(rectF, roundLayoutRadius, roundLayoutRadius, Path.Direction.CW)
        }
    }

    /**
     * 设置圆角的半径，同时更新绘制圆角路径，同时重绘画面
     */
    public fun setRoundLayoutRadius(roundLayoutRadius: Float) {
        this.roundLayoutRadius = roundLayoutRadius
        setRoundPath()
        postInvalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (rectF != null) {
            // One pixel is trimmed on each far edge: a 100×50 layout gives a rectangle from (0,0)
            // to (99,49).
            rectF!!.set(0f, 0f, (measuredWidth - 1).toFloat(), (measuredHeight - 1).toFloat())
        }
        setRoundPath()
    }

    override fun draw(canvas: Canvas) {
        //如果圆角值大于0 需要裁切图层
        if (roundLayoutRadius > 0) {
            // A radius of zero or less skips clipping entirely.
            canvas.clipPath(roundPath)
        }
        super.draw(canvas)
    }
}
