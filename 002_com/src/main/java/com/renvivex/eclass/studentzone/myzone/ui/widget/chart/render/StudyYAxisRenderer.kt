/*
 * Draws the y-axis grid as 7 evenly spaced horizontal lines from the pixel row of the axis minimum
 * up to the top of the content area, ignoring the axis's label positions, then the zero line when
 * enabled. Grid lines are clipped to the grid clipping rectangle, and the saved canvas state is
 * restored afterwards so the clip does not affect later drawing.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.chart.render

import android.graphics.Canvas
import android.graphics.Path
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

class StudyYAxisRenderer(
    viewPortHandler: ViewPortHandler,
    yAxis: YAxis,
    trans: Transformer
) : YAxisRenderer(
    viewPortHandler,
    yAxis,
    trans
) {

    override fun renderGridLines(canvas: Canvas?) {

        val trans = mTrans

        // Only the y of the axis minimum matters; its pixel row is the lowest grid line, index 0.
        val position = trans.getPixelForValues(0f, mYAxis.axisMinimum)
        val gridTopY = position.y.toFloat()

        if (!mYAxis.isEnabled) {
            return
        }

        if (canvas != null) {
            val clipRectBeforeGrid: Int
            if (mYAxis.isDrawGridLinesEnabled) {
                clipRectBeforeGrid = canvas.save()
                canvas.clipRect(gridClippingRect)
                mGridPaint.color = mYAxis.gridColor
                mGridPaint.strokeWidth = mYAxis.gridLineWidth
                mGridPaint.pathEffect = mYAxis.gridDashPathEffect
                val gridLinePath = mRenderGridLinesPath
                gridLinePath.reset()
                // Each line is drawn and the path reset separately, so every drawPath call draws
                // just one line.
                for (index in 0 until 7) {
                    canvas.drawPath(buildGridLinePath(gridLinePath, index, gridTopY, 7), mGridPaint)
                    gridLinePath.reset()
                }
                canvas.restoreToCount(clipRectBeforeGrid)
            }

            if (mYAxis.isDrawZeroLineEnabled) {
                drawZeroLine(canvas)
            }
        }
    }

    // evenly spaced horizontal line: index 0 lies at gridTopY, the last index at the content top
    private fun buildGridLinePath(path: Path, index: Int, gridTopY: Float, lineCount: Int): Path {
        val last = lineCount - 1
        // Example: gridTopY 600 and content top 0 with 7 lines gives last = 6. Index 0 lies at 600,
        // index 3 at 300 and index 6 at 0.
        val top = mViewPortHandler.contentTop()
        val y = top + (gridTopY - top) * (last - index) / last
        // Lines span from the left offset to the content's right edge.
        path.moveTo(mViewPortHandler.offsetLeft(), y)
        path.lineTo(mViewPortHandler.contentRight(), y)
        return path
    }

    companion object
}
