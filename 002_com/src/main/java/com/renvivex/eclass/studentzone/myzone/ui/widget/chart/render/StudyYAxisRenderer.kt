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

        val trans = b

        val position = trans.b(0f, g.t())
        val gridTopY = position.b.toFloat()

        if (!g.z()) {
            return
        }

        if (canvas != null) {
            val clipRectBeforeGrid: Int
            if (g.a()) {
                clipRectBeforeGrid = canvas.save()
                canvas.clipRect(b())
                c.color = g.d()
                c.strokeWidth = g.f()
                c.pathEffect = g.r()
                val gridLinePath = i
                gridLinePath.reset()
                // Always exactly 7 lines, whatever the axis labels are. The path is reset after
                // each line so every line is drawn alone.
                for (index in 0 until 7) {
                    canvas.drawPath(buildGridLinePath(gridLinePath, index, gridTopY, 7), c)
                    gridLinePath.reset()
                }
                // Restores the clip so the drawing done after the grid is not clipped.
                canvas.restoreToCount(clipRectBeforeGrid)
            }

            if (g.J()) {
                d(canvas)
            }
        }
    }

    // evenly spaced horizontal line: index 0 lies at gridTopY, the last index at y = 0
    private fun buildGridLinePath(path: Path, index: Int, gridTopY: Float, lineCount: Int): Path {
        val last = lineCount - 1
        // Example: gridTopY 600 with 7 lines gives last = 6. Index 0 lies at 600, index 3 at 300
        // and index 6 at 0.
        val y = gridTopY * (last - index) / last
        path.moveTo(o.a(), y)
        path.lineTo(o.g(), y)
        return path
    }

    companion object
}
