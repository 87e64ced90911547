/*
 * Wraps its children in a clip shape cut from the view's full rectangle: a straight top edge, a
 * rounded notch on each side, and a bottom edge that is either square or rounded. The shape is
 * built in `onSizeChanged` from the new width and height, and `drawChild` applies it to each child
 * as it is drawn. The notch position and depth come from dp values converted once in `init`.
 */
package com.renvivex.eclass.studentzone.ui.widget.task

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.common.utils.DensityUtils

class PersonDisplayParentView @JvmOverloads
constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) : FrameLayout(context, attributeSet, style) {
    //控制着下方的圆角展示
    var drawRoundCorner: Boolean = false
        set(value) {
            field = value
            postInvalidate()
        }

    private var path = Path()
    // Distance from the top to where the side notches begin, 74dp converted to pixels.
    private val maskTopHeight: Float
    // Depth of each side notch; each notch spans twice this height, so 8dp gives notches from
    // y=74dp to y=90dp.
    private val unFillCornerRadius: Float

    init {
        val dp = { dp: Float ->
            DensityUtils.dip2px(context, dp).toFloat()
        }
        maskTopHeight = dp(74f)
        unFillCornerRadius = dp(8f)
    }

    override fun drawChild(canvas: Canvas?, child: View?, drawingTime: Long): Boolean {
        // Each child is drawn only inside the path, so any part of a child lying in a notch or a
        // rounded bottom corner is hidden.
        canvas?.clipPath(path)
        return super.drawChild(canvas, child, drawingTime)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The old outline is cleared first, because `buildPath` only appends segments to the same
        // `Path`.
        path.reset()
        buildPath()
    }

    private fun buildPath() {
        // The outline runs clockwise: across the top, down the right side through its notch, along
        // the bottom, then up the left side through its mirrored notch.
        path.moveTo(0f, 0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), maskTopHeight)
        // These two curves bend inward to x = width - radius at mid-height and back out to the
        // edge, forming a half-oval notch.
        path.quadTo(width - unFillCornerRadius, maskTopHeight, width.toFloat() - unFillCornerRadius, maskTopHeight + unFillCornerRadius)
        path.quadTo(width.toFloat() - unFillCornerRadius, maskTopHeight + unFillCornerRadius * 2f,
                width.toFloat(), maskTopHeight + unFillCornerRadius * 2f)
        if (drawRoundCorner) {
            // The bottom corners are rounded over a fixed 20 pixels, not dp.
            path.lineTo(width.toFloat(), height.toFloat() - 20)
            path.quadTo(width.toFloat(), height.toFloat(), width.toFloat() - 20, height.toFloat())
            path.lineTo(20f, height.toFloat())
            path.quadTo(0f, height.toFloat(), 0f, height.toFloat() - 20)
        } else {
            path.lineTo(width.toFloat(), height.toFloat())
            path.lineTo(0f, height.toFloat())
        }
        path.lineTo(0f, maskTopHeight + unFillCornerRadius * 2f)
        path.quadTo(unFillCornerRadius, maskTopHeight + unFillCornerRadius * 2f, unFillCornerRadius, maskTopHeight + unFillCornerRadius)
        path.quadTo(unFillCornerRadius, maskTopHeight, 0f, maskTopHeight)
        path.close()
    }
}
