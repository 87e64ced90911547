/*
 * Draws a week-day header band pinned over the top of the calendar list. It also reserves room for
 * the band above the first item. Labels, band height, colours and text size are read from
 * resources once, in the constructor. getItemOffsets pushes item 0 down by the band height.
 * onDrawOver then paints a white background, a one-pixel divider along the band's bottom edge, and
 * one label centred in each of seven equal columns, on top of the scrolled content.
 */
package com.renvivex.eclass.studentzone.ui.widget.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.getCompatColor

class WeekHeaderItemDecoration constructor(
        context: Context) : RecyclerView.ItemDecoration() {
    private val weeks: Array<String>
    private val height: Int
    private val dividerColor: Int
    private val textColor: Int
    private val paint: Paint

    companion object {
        private const val BG_COLOR = Color.WHITE
        private const val WEEK_DAYS = 7
        private const val DIVIDER_SIZE_IN_PX = 1
    }

    init {
        val resources = context.resources
        weeks = resources.getStringArray(R.array.calendar_weeks_header)
        height = resources.getDimensionPixelSize(R.dimen.calendar_header_height)
        textColor = resources.getCompatColor(R.color.calendar_header_text_color)
        dividerColor = resources.getCompatColor(R.color.calendar_header_divider_color)
        paint = Paint()
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = resources.getDimensionPixelSize(R.dimen.calendar_header_text_size).toFloat()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        // Only position 0 gets the top gap, so at the start of the list nothing sits under the
        // band; later items scroll beneath it.
        if (layoutParams.getViewLayoutPosition() == 0) {
            outRect.set(0, height, 0, 0)
        }
    }

    override fun onDrawOver(canvas: Canvas, recyclerView: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, recyclerView, state)

        val recyclerViewWidth = recyclerView.measuredWidth
        // Despite its name this is the top padding; the band runs from here to here plus height.
        val recyclerViewHeight = recyclerView.paddingTop

        val paddingLeft = recyclerView.paddingLeft
        val paddingRight = recyclerView.paddingRight

        val headerRecyclerViewHeight = recyclerViewHeight + height

        paint.color = BG_COLOR
        canvas.drawRect(paddingLeft.toFloat(),
                recyclerViewHeight.toFloat(),
                (recyclerViewWidth - paddingRight).toFloat(),
                headerRecyclerViewHeight.toFloat(), paint)

        paint.color = dividerColor
        canvas.drawRect(0f, (headerRecyclerViewHeight - DIVIDER_SIZE_IN_PX).toFloat(), recyclerViewWidth.toFloat(), headerRecyclerViewHeight.toFloat(), paint)

        paint.color = textColor
        // Baseline that centres the text vertically in the band; ascent is negative. For example,
        // height 40, ascent -12 and descent 3 give (40 - 3 + 12) / 2 = 24.5.
        val y = (this.height - paint.descent() - paint.ascent()) / 2f
        // Half a column width: the space between left and right padding is split into 14 halves.
        // Label i is centred at (2i + 1) times this value plus paddingLeft. For example, 700 px of
        // content gives 50, so the first label is at 50 and the seventh at 650.
        val xOffsetWeekHeader = (recyclerViewWidth - paddingLeft - paddingRight) / (WEEK_DAYS * 2f)
        for (i in weeks.indices step 1) {
            canvas.drawText(weeks[i], i * 2f * xOffsetWeekHeader + xOffsetWeekHeader + paddingLeft, y, paint)
        }
    }
}
