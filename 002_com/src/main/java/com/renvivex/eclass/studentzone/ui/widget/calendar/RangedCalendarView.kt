/*
 * Shows months as a vertical RecyclerView list. The init block sets up the layout manager and the
 * header and spacing decorations. setController attaches a MonthAdapter, and selectedDays reads
 * the chosen range back from that adapter. setController must run before selectedDays or
 * getMonthAdapter are used.
 */
package com.renvivex.eclass.studentzone.ui.widget.calendar

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

class RangedCalendarView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0):
        RecyclerView(context, attrs, defStyle) {

    val selectedDays: SelectedDays? get() = getMonthAdapter().getSelectedDays()

    init {
        if (!isInEditMode) {
            setFadingEdgeLength(0)
            setVerticalScrollBarEnabled(false)
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(WeekHeaderItemDecoration(context))
            addItemDecoration(CalendarSpaceItemDecoration(context))
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
    }

    fun setController(datePickerController: DatePickerController) {
        adapter = MonthAdapter(context, datePickerController)
        // The scroll is posted so it runs after the new adapter has had a chance to lay out items.
        post { scrollToPosition(getMonthAdapter().getInitSelectedStartPosition()) }
    }

    fun getMonthAdapter(): MonthAdapter {
        // A Kotlin cast to a non-null type, so this throws if no MonthAdapter has been set yet.
        return adapter as MonthAdapter
    }
}
