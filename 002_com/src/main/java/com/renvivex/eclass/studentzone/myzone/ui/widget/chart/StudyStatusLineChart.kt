/*
 * Line chart that installs custom y-axis and data renderers and replaces the library's marker
 * drawing. A highlighted point gets markers only if the current animation has reached it and it
 * lies inside the viewport. Such a point gets an optional round marker centred on it, an optional
 * arrow marker at the top edge above it, and a details marker filled from the entry. Points whose
 * StudyDataEntry reports no data get no markers.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.chart

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.MarkerView
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.marker.DetailsMarkerView
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.model.StudyDataEntry
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.render.StudyDataRenderer
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.render.StudyYAxisRenderer

class StudyStatusLineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LineChart(context, attrs, defStyleAttr) {

    private var roundMarker: MarkerView? = null
    private var arrowMarker: MarkerView? = null
    private val detailsMarker: DetailsMarkerView =
        DetailsMarkerView(context, R.layout.chart_line_point_value)

    /**
     * Replaces the renderers created by the LineChart constructor, which has already run by the
     * time this init executes.
     */
    init {
        rendererLeftYAxis = StudyYAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer)
        mRenderer = StudyDataRenderer(this, mAnimator, mViewPortHandler)
    }

    override fun drawMarkers(canvas: Canvas?) {
        if (mIndicesToHighlight == null)
            return
        for (i in mIndicesToHighlight.indices) {
            val highlight = mIndicesToHighlight[i]
            val set = mData.getDataSetByIndex(highlight.dataSetIndex)
            val e = mData.getEntryForHighlight(mIndicesToHighlight[i])
            val entryIndex = set.getEntryIndex(e)
            // Skips entries beyond the animated portion. With 10 entries and phaseX 0.5, index 6
            // exceeds 5 and is not drawn yet.
            if (e == null || entryIndex > set.entryCount * mAnimator.phaseX) continue
            val pos = getMarkerPosition(highlight)
            // Every highlighted entry must be a StudyDataEntry, or this cast throws.
            if (mViewPortHandler.isInBounds(pos[0], pos[1]) && (e as StudyDataEntry).hasData) {
                // 原点marker
                if (roundMarker != null) {
                    roundMarker?.draw(canvas, pos[0] - roundMarker?.width!! / 2,
                        pos[1] - roundMarker?.height!! / 2)
                }
                // 箭头marker
                if (arrowMarker != null) {
                    // A y of 0 pins the arrow to the top of the view, horizontally centred on the
                    // point.
                    arrowMarker?.draw(canvas, pos[0] - arrowMarker?.width!! / 2, 0f)
                }
                detailsMarker.refreshContent(e, highlight)
                detailsMarker.draw(canvas, pos[0], pos[1])
            }
        }
    }

    fun setRoundMarker(marker: MarkerView) {
        roundMarker = marker
    }

    fun setArrowMarker(marker: MarkerView) {
        arrowMarker = marker
    }

    companion object
}
