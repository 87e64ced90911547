/*
 * Shows one MonthView per month across the controller's calendar range and keeps the user's
 * selection in selectedDays. The init block feeds the controller's initial range through
 * onDayTapped before setCallback or setFutureSelectable can run, so no callback fires for it and
 * future days in it are dropped. Taps arrive through onDayClick. It rejects future days, earlier
 * days and spans over the month limit, then hands off to setSelectedDay. setSelectedDay moves the
 * selection from empty to first, then to first plus last, then back to a new first.
 */
package com.renvivex.eclass.studentzone.ui.widget.calendar

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.format.Time
import android.view.View
import android.view.ViewGroup

class MonthAdapter(private val mContext: Context,
                   private val mController: DatePickerController) : RecyclerView.Adapter<MonthAdapter.ViewHolder>(), MonthView.OnDayClickListener {

    /**
     * This starts as false, so until it is changed, onDayClick and onDayTapped reject any day
     * after today.
     */
    private var isFutureSelectable = false

    /**
     * @return Selected days the user selected.
     */
    internal val selectedDays =  SelectedDays()

    /**
     * @return Call back for calendar selection.
     */
    private var mCallback: DatePickerCallback? = null

    /**
     * get initial selected position
     * @return initial position
     */
    internal val initSelectedStartPosition: Int
        get() = getIntervalMonthCount(mController.getCalendarRange().first!!, mController.getDaysSelectedRange().first!!) - 1


    /**
     * These calls run first and then last through the normal state machine; if first is null, a
     * non-null last becomes the first instead.
     */
    init {
        onDayTapped(mController.getDaysSelectedRange().first)
        onDayTapped(mController.getDaysSelectedRange().last)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(MonthView(mContext), this)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // A value of -1 tells MonthView that this end of the selection is not set.
        var startDay = -1
        var startMonth = -1
        var startYear = -1
        if (selectedDays.first != null) {
            startDay = selectedDays.first!!.day
            startMonth = selectedDays.first!!.month
            startYear = selectedDays.first!!.year
        }
        var endDay = -1
        var endMonth = -1
        var endYear = -1
        if (selectedDays.last != null) {
            endDay = selectedDays.last!!.day
            endMonth = selectedDays.last!!.month
            endYear = selectedDays.last!!.year
        }
        val start = mController.getCalendarRange().first!!
        // Position 0 is the range's first month. With a start month of 10 in year Y and position
        // 3, month = 13 % 12 = 1 and year = 0 + Y + 13 / 12 = Y + 1.
        val month = (start.month + (position % 12)) % 12
        val year = position / 12 + start.year + (start.month + (position % 12)) / 12
        val params = HashMap<String, Int>()
        params.put("year", year)
        params.put("month", month)
        params.put("start_year", startYear)
        params.put("end_year", endYear)
        params.put("start_month", startMonth)
        params.put("end_month", endMonth)
        params.put("start_day", startDay)
        params.put("end_day", endDay)
        // The view is reset before new parameters are applied because RecyclerView reuses
        // MonthViews across positions.
        with(viewHolder.itemView as MonthView){
            reset()
            setMonthParams(params)
            setFutureSelectable(isFutureSelectable)
            invalidate()
        }
    }

    override fun getItemCount(): Int {
        val info = mController.getCalendarRange()
        // The count is inclusive; a range from month 0 to month 11 of the same year gives 0*12 +
        // 11 - 0 + 1 = 12 items.
        return getIntervalMonthCount(info.first!!, info.last!!)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onDayClick(calendarDay: CalendarDay) {
        if (filterFutureSelection(calendarDay)) return
        // Range checks apply only when a start day is waiting for its end day.
        if (selectedDays.first != null && selectedDays.last == null) {
            val first = Time()
            first.set(selectedDays.first!!.day, selectedDays.first!!.month, selectedDays.first!!.year)
            val thenDay = Time()
            thenDay.set(calendarDay.day, calendarDay.month, calendarDay.year)
            if (thenDay.toMillis(true) < first.toMillis(true)) {
                // Clearing first makes the onDayTapped call below treat the earlier day as a new
                // start.
                selectedDays.first = null
            } else if (thenDay.toMillis(true) == first.toMillis(true)) {
                return
            } else {
                // A negative limit means the range length is not limited.
                val selectableMonthRange = mController.getSelectableMonthRange()
                val canSelect = if (selectableMonthRange >= 0)
                {
                    // This is the distance in months: a first of month 10 in year Y and a tap on
                    // month 1 in year Y+1 gives 12 + 1 - 10 = 3.
                    calendarDay.year * 12 + calendarDay.month - selectedDays.first!!.year * 12 - selectedDays.first!!.month <= selectableMonthRange
                } else {
                    true
                }
                if (!canSelect) {
                    // The rejected pair goes to the callback, and the stored selection stays
                    // unchanged.
                    val outRangeDays = SelectedDays()
                    outRangeDays.first = (selectedDays.first!!)
                    outRangeDays.last = (calendarDay)
                    if (mCallback != null) {
                        mCallback!!.onSelectDaysOutOfRange(outRangeDays)
                    }
                    return
                }
            }
        }
        onDayTapped(calendarDay)
    }

    /**
     * Sets the day in the selected days. If a day is already selected a new range will be set.
     * @param day The calendar day that has been selected.
     */
    private fun onDayTapped(day: CalendarDay?) {
        if (day != null) {
            if (filterFutureSelection(day)) return
            setSelectedDay(day)
            // onDaySelected fires only when this tap left a start day with no end day.
            if (selectedDays.first != null && selectedDays.last == null && mCallback != null) {
                mCallback!!.onDaySelected(selectedDays.first!!)
            }
        }
    }

    private fun setSelectedDay(day: CalendarDay) {
        if (selectedDays.first != null && selectedDays.last == null) {
            selectedDays.last = day
            // The callback receives the adapter's own selectedDays object, not a copy.
            mCallback?.onDaysRangeSelected(selectedDays)
        } else if (selectedDays.last != null) {
            selectedDays.last = null
            selectedDays.first = day
        } else {
            selectedDays.first = day
        }
        // Every month is rebound because the selection can span any number of month views.
        notifyDataSetChanged()
    }

    /**
     * filter future selection
     * @param calendarDay [CalendarDay]
     * @return true if future selection is not allowed and the selected day is in the future
     */
    private fun filterFutureSelection(calendarDay: CalendarDay): Boolean {
        return !isFutureSelectable && CalendarUtils.isFutureDay(calendarDay)
    }

    fun setFutureSelectable(selectable: Boolean) {
        this.isFutureSelectable = selectable
    }

    fun setCallback(datePickerCallback: DatePickerCallback) {
        this.mCallback = datePickerCallback
    }

    /**
     * Both end months are counted; one month to the same month gives 1.
     */
    private fun getIntervalMonthCount(startDate: CalendarDay, endDate: CalendarDay): Int {
        val yearDiff = endDate.year - startDate.year
        val monthDiff = endDate.month - startDate.month + 1
        return yearDiff * MONTHS_IN_YEAR + monthDiff
    }

    class ViewHolder(itemView: View,
                                 onDayClickListener: MonthView.OnDayClickListener) :
            RecyclerView.ViewHolder(itemView) {
        init {
            with(itemView as MonthView) {
                isClickable = true
                setOnDayClickListener(onDayClickListener)
                // Each MonthView fills its parent.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    companion object {
        private const val MONTHS_IN_YEAR = 12
    }
}
