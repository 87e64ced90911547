/*
 * Holds the chosen range's start and end days, each null until picked.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.calendar

import com.renvivex.eclass.studentzone.ui.widget.calendar.CalendarDay

/**
 * 选择的日期的bean对象
 */
class SelectedDays {
    var startDay: CalendarDay? = null
    var endDay: CalendarDay? = null
}
