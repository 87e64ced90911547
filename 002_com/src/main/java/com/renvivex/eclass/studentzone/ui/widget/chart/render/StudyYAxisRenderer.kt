package com.renvivex.eclass.studentzone.ui.widget.chart.render

import android.graphics.Canvas
import android.graphics.Path

import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * 自定义 Y 轴渲染器，网格线按固定条数等分绘制
 */
class StudyYAxisRenderer(
        viewPortHandler: ViewPortHandler,
        yAxis: YAxis,
        trans: Transformer
) : YAxisRenderer(viewPortHandler, yAxis, trans) {

    companion object {
        const val TAG = "StudyYAxisRenderer"
    }

    /**
     * 以 Y 轴最小值所在像素为底，向上等分绘制固定条数的网格线
     */
    override fun renderGridLines(canvas: Canvas?) {
        // The pixel Y of the axis minimum is taken as the bottom of the grid; lines are spaced
        // evenly between it and the content top.
        val zeroPixelY = mTrans.getPixelForValues(0F, mYAxis.axisMinimum).y
        if (!mYAxis.isEnabled || canvas == null) {
            return
        }

        if (mYAxis.isDrawGridLinesEnabled) {
            val save = canvas.save()
            canvas.clipRect(gridClippingRect)

            mGridPaint.color = mYAxis.gridColor
            mGridPaint.strokeWidth = mYAxis.gridLineWidth
            mGridPaint.pathEffect = mYAxis.gridDashPathEffect

            val p = mRenderGridLinesPath
            // Seven lines give six equal gaps; e.g. bottom at 600 px puts lines at 600, 500, 400,
            // 300, 200, 100 and 0.
            val count = 7  // 网格线条数，包含首尾
            p.reset()

            for (i in 0 until count) {
                canvas.drawPath(linePath(p, i, zeroPixelY.toFloat(), count), mGridPaint)
                // The shared path is cleared after each draw so every path holds only one line.
                p.reset()
            }
            // Undoes the grid clip so the zero line below is not clipped.
            canvas.restoreToCount(save)
        }

        if (this.mYAxis.isDrawZeroLineEnabled) {
            drawZeroLine(canvas)
        }
    }

    /**
     * 生成绘制网格线的 [Path]
     */
    private fun linePath(p: Path, i: Int, zeroPixelY: Float, lineCount: Int): Path {
        val lineCountWX = lineCount - 1
        // i = 0 gives the bottom line and i = lineCount - 1 gives the content top; lineCount must
        // be at least 2 or this divides by zero.
        val top = mViewPortHandler.contentTop()
        val y = top + (zeroPixelY - top) * (lineCountWX - i) / lineCountWX

        // Lines run from the left offset to the content's right edge, not from the content's left
        // edge.
        p.moveTo(mViewPortHandler.offsetLeft(), y)
        p.lineTo(mViewPortHandler.contentRight(), y)
        return p
    }
}
