/*
 * Supplies the range limit, the span of months shown and the preselected range.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.calendar

interface DatePickerController {
    fun getMaxDays(): Int

    fun getStartDays(): SelectedDays

    fun getEndDays(): SelectedDays
}
