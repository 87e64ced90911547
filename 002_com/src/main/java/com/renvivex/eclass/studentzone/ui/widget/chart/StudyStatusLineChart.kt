/*
 * A LineChart that uses custom y-axis and data renderers and draws its own markers for each
 * highlighted point. init installs StudyYAxisRenderer and StudyDataRenderer and creates the
 * details marker. setRoundMarker and setArrowMarker optionally add a circle centred on the point
 * and an arrow at the top edge. drawMarkers replaces the base marker drawing.
 */
package com.renvivex.eclass.studentzone.ui.widget.chart

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.MarkerView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.widget.chart.marker.DetailsMarkerView
import com.renvivex.eclass.studentzone.ui.widget.chart.model.StudyDataEntry
import com.renvivex.eclass.studentzone.ui.widget.chart.render.StudyDataRenderer
import com.renvivex.eclass.studentzone.ui.widget.chart.render.StudyYAxisRenderer

class StudyStatusLineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LineChart(context, attrs, defStyle) {

    private var mDetailsMarker: DetailsMarkerView
    private var mRoundMarker: MarkerView? = null
    private var mArrowMarker: MarkerView? = null

    companion object {
        const val TAG = "StudyStatusLineChart"
    }

    init {
        mDetailsMarker = DetailsMarkerView(context, R.layout.chart_line_point_value)
        rendererLeftYAxis = StudyYAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer)
        mRenderer = StudyDataRenderer(this, mAnimator, mViewPortHandler)
    }

    fun setRoundMarker(marker: MarkerView) {
        mRoundMarker = marker
    }

    fun setArrowMarker(marker: MarkerView) {
        mArrowMarker = marker
    }

    override fun drawMarkers(canvas: Canvas?) {
        // nothing highlighted
        if (mIndicesToHighlight == null) {
            return
        }

        for (i in mIndicesToHighlight.indices) {
            val highlight = mIndicesToHighlight[i]
            val set = mData.getDataSetByIndex(highlight.dataSetIndex)
            val e = mData.getEntryForHighlight(mIndicesToHighlight[i])
            val entryIndex = set.getEntryIndex(e)

            // Skips null entries and those beyond the part the x animation has revealed, e.g.
            // index 8 of 10 entries while phaseX is 0.5.
            if (e == null || entryIndex > set.entryCount * mAnimator.phaseX) {
                continue
            }

            val pos = getMarkerPosition(highlight)
            if (!mViewPortHandler.isInBounds(pos[0], pos[1])) {
                continue
            }

            // Every highlighted entry is cast to StudyDataEntry, so the data sets must hold that
            // type; entries whose hasData is false get no markers.
            if (!(e as StudyDataEntry).hasData) continue

            mRoundMarker?.draw(canvas, pos[0] - mRoundMarker!!.width / 2, pos[1] - mRoundMarker!!.height / 2)

            // Centred horizontally on the point but drawn at y 0, the top of the canvas.
            mArrowMarker?.draw(canvas, pos[0] - mArrowMarker!!.width / 2, 0f)

            // The details marker is refreshed with this entry before being drawn at the point
            // itself.
            mDetailsMarker.refreshContent(e, highlight)
            mDetailsMarker.draw(canvas, pos[0], pos[1])
        }
    }
}
