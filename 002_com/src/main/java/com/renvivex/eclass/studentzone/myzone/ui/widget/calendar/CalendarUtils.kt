/*
 * Date helpers for the calendar picker: whether a day lies after today, and how many days a month
 * has.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.calendar

import com.renvivex.eclass.studentzone.ui.widget.calendar.CalendarDay
import android.text.format.Time
import java.util.Calendar

object CalendarUtils {
    fun isFutureDay(calendarDay: CalendarDay): Boolean {
        val calendar = Calendar.getInstance()
        val time = Time()
        // Both dates are set at midnight local time before comparing, so any later hour of today
        // still counts as today. Months are the zero-based Calendar.MONTH values.
        time.set(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR))
        val todayMillis = time.toMillis(true)
        time.set(calendarDay.day, calendarDay.month, calendarDay.year)
        val targetDayMillis = time.toMillis(true)
        return targetDayMillis > todayMillis
    }

    fun getDaysInMonth(month: Int, year: Int): Int = when (month) {
        Calendar.JANUARY, Calendar.MARCH, Calendar.MAY, Calendar.JULY, Calendar.AUGUST, Calendar.OCTOBER, Calendar.DECEMBER -> 31
        Calendar.APRIL, Calendar.JUNE, Calendar.SEPTEMBER, Calendar.NOVEMBER -> 30
        // Gregorian leap rule: year 400 gives 29 days, year 100 gives 28 and year 4 gives 29.
        Calendar.FEBRUARY -> if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            29
        } else {
            28
        }
        else -> throw IllegalArgumentException("Invalid Month")
    }
}
