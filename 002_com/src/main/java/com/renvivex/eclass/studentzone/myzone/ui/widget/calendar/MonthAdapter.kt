/*
 * Feeds a RecyclerView one MonthView per month and keeps the start and end day selection that
 * clicks build up. The controller's getStartDays fixes the first and last month shown, and
 * getEndDays seeds the selection when the adapter is built. Each click goes through onDayClick,
 * which filters out disabled and over-long picks. It then passes through selectDay and
 * updateSelection, which move the selection between the start-only and full-range states, call the
 * callback and rebind every month. Binding turns the position into a month and year and passes
 * them, with the selection bounds, to the view as a map.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.calendar

import com.renvivex.eclass.studentzone.ui.widget.calendar.CalendarDay
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.format.Time
import android.view.View
import android.view.ViewGroup

class MonthAdapter(private val context: Context, private val controller: DatePickerController)
    : RecyclerView.Adapter<MonthAdapter.ViewHolder>(), MonthView.OnDayClickListener {

    /**
     * The single selection that all months draw from; a null start or end means that bound is not
     * chosen.
     */
    private val selectedDays = SelectedDays()
    /**
     * Stays false in this class, so isDayDisabled rejects every day after today.
     */
    private var futureSelectable: Boolean = false
    private var callback: DatePickerCallback? = null

    init {
        // Seeds the selection from the controller's preset range. The callback is still null at
        // this point, so nothing is reported.
        selectDay(controller.getEndDays().startDay)
        selectDay(controller.getEndDays().endDay)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthAdapter.ViewHolder {
        val view = MonthView(context)
        return ViewHolder(view, this)
    }

    class ViewHolder(itemView: View, listener: MonthView.OnDayClickListener) : RecyclerView.ViewHolder(itemView) {
        init {
            val v = itemView as MonthView
            v.isClickable = true
            v.setOnDayClickListener(listener)
            // Each month view fills the list's width and height.
            v.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onBindViewHolder(viewHolder: MonthAdapter.ViewHolder, position: Int) {
        // -1 marks a missing bound in the drawing parameters.
        var startDay = -1
        var startMonth = -1
        var startYear = -1
        val tempDay = selectedDays.startDay
        if (tempDay != null) {
            startDay = tempDay.day
            startMonth = tempDay.month
            startYear = tempDay.year
        }

        var endDay = -1
        var endMonth = -1
        var endYear = -1
        val tempDay1 = selectedDays.endDay
        if (tempDay1 != null) {
            endDay = tempDay1.day
            endMonth = tempDay1.month
            endYear = tempDay1.year
        }

        // Position counts months from the first day of the displayed range
        val startDays = controller.getStartDays()
        // Example: start month 10 of year Y at position 3 gives month 13 % 12 = 1 and year 0 + Y +
        // 13 / 12 = Y + 1. Position 14 gives month 0 and year 1 + Y + 12 / 12 = Y + 2.
        val month = (startDays.startDay!!.month + position) % 12
        val year = (position / 12) + startDays.startDay!!.year + (startDays.startDay!!.month + position % 12) / 12
        val drawingParams = hashMapOf<String, Int>()
        drawingParams.put("year", year)
        drawingParams.put("month", month)
        drawingParams.put("start_year", startYear)
        drawingParams.put("end_year", endYear)
        drawingParams.put("start_month", startMonth)
        drawingParams.put("end_month", endMonth)
        drawingParams.put("start_day", startDay)
        drawingParams.put("end_day", endDay)

        val v = viewHolder.itemView as MonthView
        v.useSixRows()
        v.setMonthParams(drawingParams)
        v.setFutureSelectable(futureSelectable)
        v.invalidate()
    }

    /**
     * Counts the months from the first shown month to the last one, both included.
     */
    override fun getItemCount(): Int {
        val startDays = controller.getStartDays()
        return monthsBetween(startDays.startDay!!
                , startDays.endDay!!)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onDayClick(calendarDay: CalendarDay) {
        // Future days are ignored while futureSelectable is false.
        if (isDayDisabled(calendarDay)) {
            return
        }
        val startDay = selectedDays.startDay
        // The checks apply only while a start is chosen and an end is not; otherwise the click
        // begins a new selection.
        if (startDay != null && selectedDays.endDay == null) {
            val startTime = Time()
            startTime.set(startDay.day, startDay.month, startDay.year)
            val endTime = Time()
            endTime.set(calendarDay.day, calendarDay.month, calendarDay.year)
            // A day before the lone start replaces it, a click on the start itself does nothing,
            // and a later day must first pass the length limit.
            when {
                // Clearing the start makes updateSelection take this day as the new start.
                endTime.toMillis(true) < startTime.toMillis(true) -> selectedDays.startDay = null
                endTime.toMillis(true) == startTime.toMillis(true) -> return
                else -> {
                    val maxDays = controller.getMaxDays()
                    // A negative limit turns the check off. The check counts calendar months only,
                    // so start month 3 and end month 5 of the same year give 2, whatever the days
                    // are.
                    if (maxDays >= 0) {
                        val yearDiff = calendarDay.year - startDay.year
                        val monthDiff = yearDiff * 12 + (calendarDay.month - startDay.month)
                        if (monthDiff > maxDays) {
                            // Range too long: report it without changing the selection
                            val exceededDays = SelectedDays()
                            exceededDays.startDay = startDay
                            exceededDays.endDay = calendarDay
                            callback?.onRangeLimitExceeded(exceededDays)
                            return
                        }
                    }
                }
            }
        }
        selectDay(calendarDay)
    }


    /**
     * Ignores null and disabled days. After updating, it reports onDaySelected only when the day
     * has become a lone start.
     */
    private fun selectDay(day: CalendarDay?) {
        day?.run {
            if (isDayDisabled(this)) {
                return
            }
            updateSelection(this)
            if (selectedDays.startDay != null && selectedDays.endDay == null) {
                selectedDays.startDay?.run {
                    callback?.onDaySelected(selectedDays.startDay!!)
                }
            }
        }
    }

    /**
     * Three states: a lone start takes this day as its end and reports the range; a full range is
     * dropped and this day becomes the new start; an empty selection takes the day as its start.
     * Every path then redraws all months.
     */
    private fun updateSelection(day: CalendarDay) {
        if (selectedDays.startDay != null && selectedDays.endDay == null) {
            selectedDays.endDay = day
            callback?.run {
                onRangeSelected(selectedDays)
            }
        } else if (selectedDays.endDay != null) {
            selectedDays.apply {
                endDay = null
                startDay = day
            }
        } else {
            selectedDays.startDay = day
        }
        notifyDataSetChanged()
    }

    private fun isDayDisabled(day: CalendarDay): Boolean {
        return !futureSelectable && CalendarUtils.isFutureDay(day)
    }

    /**
     * Returns the live object, so later clicks change what the caller holds.
     */
    fun getSelectedDays(): SelectedDays {
        return selectedDays
    }

    fun setCallback(callback: DatePickerCallback) {
        this.callback = callback
    }

    /**
     * Zero-based position of the month holding the preset range's start, counted from the first
     * shown month. With the first month at 10 of year Y and the preset in month 1 of year Y + 1,
     * it gives 4 - 1 = 3.
     */
    fun getSelectedPosition(): Int {
        val startDay = controller.getStartDays().startDay
        val endDay = controller.getEndDays().startDay
        return monthsBetween(startDay!!, endDay!!) - 1
    }

    /**
     * Counts months inclusively: month 10 of year Y to month 1 of year Y + 1 gives 12 + (1 - 10 +
     * 1) = 4.
     */
    private fun monthsBetween(startDay: CalendarDay, endDay: CalendarDay): Int {
        val yearDiff = endDay.year - startDay.year
        return yearDiff * 12 + (endDay.month - startDay.month + 1)
    }
}
