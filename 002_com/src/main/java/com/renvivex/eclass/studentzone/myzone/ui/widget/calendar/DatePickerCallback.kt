/*
 * Tells the host that a start day, a full range or a too-long range was chosen.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.calendar

import com.renvivex.eclass.studentzone.ui.widget.calendar.CalendarDay

interface DatePickerCallback {
    fun onDaySelected(selectedDay: CalendarDay)

    fun onRangeSelected(selectedDays: SelectedDays)

    fun onRangeLimitExceeded(selectedDays: SelectedDays)
}
