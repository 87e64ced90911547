/*
 * Draws a fixed row of weekday labels over the top of the calendar list and pushes the first month
 * down so the row does not cover it. Labels come from a string array and are centred in columns
 * one-seventh of the padded width, the same layout MonthView uses for its days.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvivex.eclass.studentzone.common.getColorCompat
import com.renvivex.eclass.studentzone.myzone.R

class WeekHeaderItemDecoration internal constructor(context: Context) : RecyclerView.ItemDecoration() {
    private val weekHeaders: Array<String>
    private val headerHeight: Int
    private val headerTextColor: Int
    private val dividerColor: Int

    private val headerPaint: Paint

    init {
        val resources = context.resources
        weekHeaders = resources.getStringArray(R.array.calendar_weeks_header)
        headerHeight = resources.getDimensionPixelSize(R.dimen.calendar_header_height)
        headerTextColor = resources.getColorCompat(R.color.calendar_header_text_color)
        dividerColor = resources.getColorCompat(R.color.calendar_header_divider_color)

        headerPaint = Paint()
        headerPaint.isAntiAlias = true
        headerPaint.textAlign = Paint.Align.CENTER
        headerPaint.textSize = resources.getDimensionPixelSize(R.dimen.calendar_header_text_size).toFloat()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        // Only the first item gets the header inset; later months scroll up under the header.
        if (layoutParams.viewAdapterPosition == 0) {
            outRect.set(0, headerHeight, 0, 0)
        }
    }

    // Draws the week header row at the top of the list
    override fun onDrawOver(canvas: Canvas, recyclerView: RecyclerView, state: RecyclerView.State) {
        // Drawn after the items, so it stays on top while the months scroll beneath: a white band
        // inside the padding, a 1 px divider across the full width at its bottom, then the labels.
        super.onDrawOver(canvas, recyclerView, state)
        val w = recyclerView.measuredWidth
        val top = recyclerView.paddingTop
        val paddingLeft = recyclerView.paddingLeft
        val paddingRight = recyclerView.paddingRight
        val bottom = top + headerHeight
        val offset = paddingLeft.toFloat()

        headerPaint.color = Color.WHITE
        canvas.drawRect(offset, top.toFloat(), (w - paddingRight).toFloat(),
                bottom.toFloat(), headerPaint)

        headerPaint.color = dividerColor
        canvas.drawRect(0f, (bottom - 1).toFloat(), w.toFloat(), bottom.toFloat(), headerPaint)

        headerPaint.color = headerTextColor
        val y = (headerHeight - headerPaint.descent() - headerPaint.ascent()) / 2
        // Half a column width, so label i is centred at (2i+1) times it; with 700 px of content,
        // label 0 sits at 50 and label 6 at 650.
        val columnWidth = (w - paddingLeft - paddingRight) / 14f

        for (i in weekHeaders.indices) {
            val x = (1 + 2 * i) * columnWidth
            canvas.drawText(weekHeaders[i], x + offset, y, headerPaint)
        }
    }
}
