/*
 * Shows the months as a vertical RecyclerView list whose rows come from MonthAdapter, with a
 * pinned weekday header and spacing between months added as item decorations. setController must
 * be called before selectedDays or monthAdapter are read, since both cast the adapter.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.calendar

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * 范围日历
 */
class RangedCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : RecyclerView(context, attrs, defStyle) {

    init {
        // Setup is skipped in the layout editor.
        if (!isInEditMode) {
            setFadingEdgeLength(0)
            isVerticalScrollBarEnabled = false
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(WeekHeaderItemDecoration(context))
            addItemDecoration(CalendarSpaceItemDecoration(context))
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * 日历监听
     */
    fun setController(datePickerController: DatePickerController) {
        adapter = MonthAdapter(context, datePickerController)
        // Posted so the scroll to the selected month runs after the adapter is attached.
        post { scrollToPosition(monthAdapter.getSelectedPosition()) }
    }

    val selectedDays: SelectedDays
        get() = monthAdapter.getSelectedDays()

    val monthAdapter: MonthAdapter
        get() = adapter as MonthAdapter
}
