/*
 * Chart marker that, on each highlight, shows the entry's y value as a whole number in the
 * layout's text view and places itself centred above the touched point.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.chart.marker

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.renvivex.eclass.studentzone.myzone.R

@SuppressLint("ViewConstructor")
class DetailsMarkerView(
    context: Context,
    layoutResource: Int,
) :
    MarkerView(
        context,
        layoutResource
    ) {
    private val valueView: TextView = findViewById(R.id.text_view_chart_value)

    @SuppressLint("SetTextI18n")
    override fun refreshContent(
        e: Entry,
        highlight: Highlight
    ) {
        super.refreshContent(e, highlight)
        try {
            // toInt truncates toward zero, so a y of 12.9 shows as 12.
            valueView.text = "${e.y.toInt()}"
            invalidate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getOffset(): MPPointF {
        // Shifts the marker left by half its width and up by its height plus 4 px, so its bottom
        // centre sits 4 px above the point.
        return MPPointF(-width / 2f, (-height).toFloat() - 4)
    }
}
