package com.renvivex.eclass.studentzone.ui.widget.calendar

/**
 * onDaysRangeSelected receives the adapter's own SelectedDays, which later taps change.
 * onSelectDaysOutOfRange gets a new object.
 */
interface DatePickerCallback {

    /**
     * Callback upon user selecting a single day
     * @param calendarDay The day selected in the fragment, containing the day, month and year.
     */
    fun onDaySelected(calendarDay: CalendarDay)

    /**
     * Callback upon user selecting a range of days.
     * @param selectedDays The days the user selected, containing the day, month and year.
     */
    fun onDaysRangeSelected(selectedDays: SelectedDays)

    /**
     * Callback upon user selecting a selected that is out of limit.
     * @param selectedDays The days the user selected, containing the day, month and year.
     */
    fun onSelectDaysOutOfRange(selectedDays: SelectedDays)
}
