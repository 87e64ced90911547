package com.renvivex.eclass.studentzone.common.utils

import android.graphics.Path
import android.graphics.RectF

/**
 * The outline of a rectangle whose chosen corners are rounded by the radii rx and ry (at most half
 * the width and height); the others stay square.
 */
fun roundedRect(left: Float, top: Float, right: Float, bottom: Float, rx: Float, ry: Float,
                leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean): Path {
    val x = Math.min(rx, (right - left) / 2)
    val y = Math.min(ry, (bottom - top) / 2)
    fun radii(round: Boolean) = if (round) floatArrayOf(x, y) else floatArrayOf(0f, 0f)
    return Path().apply {
        addRoundRect(RectF(left, top, right, bottom),
                radii(leftTop) + radii(rightTop) + radii(rightBottom) + radii(leftBottom), Path.Direction.CW)
    }
}
