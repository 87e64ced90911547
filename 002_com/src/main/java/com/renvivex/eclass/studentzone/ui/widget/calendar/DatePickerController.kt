package com.renvivex.eclass.studentzone.ui.widget.calendar

/**
 * MonthAdapter reads both ends of getCalendarRange and the first of getDaysSelectedRange with !!,
 * so these must be non-null.
 */
interface DatePickerController {
    /**
     * @return [SelectedDays] date limit range.
     */
    fun getCalendarRange(): SelectedDays

    /**
     * @return Selectable month range, which means the interval months between the [SelectedDays.first] and [SelectedDays.last] in [SelectedDays],
     * If the selectable date range is not limited, users can select any day from all of the calendar range, then
     * this method should return -1 (or any values less than 0).
     */
    fun getSelectableMonthRange(): Int

    /**
     * @return [SelectedDays] provide the selected day when the calendar first showing up.
     */
    fun getDaysSelectedRange(): SelectedDays

}
