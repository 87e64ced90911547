/*
 * Clips every child view to one closed outline: a straight top edge, a small inward curved notch
 * on both the left and right sides just below headerHeight, and a bottom edge with either square
 * or rounded corners. onSizeChanged rebuilds the outline from the current width and height, and
 * drawChild applies it. Only children are clipped, because the container's own background is drawn
 * outside drawChild.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.task

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.common.utils.DensityUtils

/**
 * 按头部两侧弧形凹口（及可选的底部圆角）裁剪子视图的父容器
 */
class PersonDisplayParentView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val path: Path = Path()

    // This is the y offset where both side notches begin. Each notch is cornerRadius deep and
    // twice cornerRadius tall, so with headerHeight 148 and cornerRadius 16 a notch spans y 148 to
    // 180 and reaches 16 in from its edge.
    private val headerHeight = DensityUtils.dp2pxFloat(context, 74f)
    private val cornerRadius = DensityUtils.dp2pxFloat(context, 8f)

    // Chooses rounded bottom corners with a fixed 20 inset, not cornerRadius, or square ones.
    // updatePath reads the flag when it builds the outline.
    var drawRoundCorner: Boolean = false
        set(value) {
            field = value
            postInvalidate()
        }

    override fun drawChild(canvas: Canvas?, child: View?, drawingTime: Long): Boolean {
        // The clip is set before each child draws, so any part of a child outside the notched
        // outline is not drawn.
        canvas?.clipPath(path)
        return super.drawChild(canvas, child, drawingTime)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // updatePath only appends segments, so the old outline must be cleared first or the
        // contours from earlier sizes would pile up.
        path.reset()
        updatePath()
    }

    private fun updatePath() {
        path.moveTo(0f, 0f)
        path.lineTo(width.toFloat(), 0f)
        path.lineTo(width.toFloat(), headerHeight)

        // Two quadratic curves form the right notch. The first bends in from (w, H) to (w - r, H +
        // r), and the second bends back out to (w, H + 2r).
        path.quadTo(width - cornerRadius, headerHeight, width - cornerRadius, headerHeight + cornerRadius)
        path.quadTo(width - cornerRadius, headerHeight + cornerRadius * 2f, width.toFloat(), headerHeight + cornerRadius * 2f)

        if (drawRoundCorner) {
            // The rounded bottom corners use a raw 20 inset, and each curve takes the true corner
            // point as its control point.
            path.lineTo(width.toFloat(), height - 20f)
            path.quadTo(width.toFloat(), height.toFloat(), width - 20f, height.toFloat())
            path.lineTo(20f, height.toFloat())
            path.quadTo(0f, height.toFloat(), 0f, height - 20f)
        } else {
            path.lineTo(width.toFloat(), height.toFloat())
            path.lineTo(0f, height.toFloat())
        }

        // The left edge climbs back up and mirrors the right notch, and close then joins it to the
        // start at (0, 0).
        path.lineTo(0f, headerHeight + cornerRadius * 2f)
        path.quadTo(cornerRadius, headerHeight + cornerRadius * 2f, cornerRadius, headerHeight + cornerRadius)
        path.quadTo(cornerRadius, headerHeight, 0f, headerHeight)

        path.close()
    }


}
