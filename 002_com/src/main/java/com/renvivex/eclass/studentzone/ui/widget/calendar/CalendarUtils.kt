/*
 * Supplies month lengths and a future-day test for the calendar widget. isFutureDay turns both the
 * given day and the current date into android.text.format.Time values set by day, month and year,
 * with no clock time. It then compares their millisecond values.
 */
package com.renvivex.eclass.studentzone.ui.widget.calendar

import android.text.format.Time
import java.util.Calendar

object CalendarUtils {

    /**
     * month must be a zero-based Calendar month constant; any other value throws
     * IllegalArgumentException.
     */
    fun getDaysInMonth(month: Int, year: Int): Int {
        return when (month) {
            Calendar.JANUARY, Calendar.MARCH, Calendar.MAY, Calendar.JULY, Calendar.AUGUST, Calendar.OCTOBER, Calendar.DECEMBER -> 31
            Calendar.APRIL, Calendar.JUNE, Calendar.SEPTEMBER, Calendar.NOVEMBER -> 30
            // A year divisible by 4 but not 100, or divisible by 400, is a leap year: year 400
            // gives 29 and year 100 gives 28.
            Calendar.FEBRUARY -> if ((year % 4 == 0) && year % 100 != 0 || year % 400 == 0) 29 else 28
            else -> throw IllegalArgumentException("Invalid Month")
        }
    }

    //判断选择的日期是否是今天以后的date
    fun isFutureDay(calendarDay: CalendarDay): Boolean {
        return isFutureDay(
            calendarDay.day, calendarDay.month,
            calendarDay.year
        )
    }

    private fun isFutureDay(day: Int, month: Int, year: Int): Boolean {
        val calendar = Calendar.getInstance()
        val today = Time()
        today.set(
            calendar.get(Calendar.DAY_OF_MONTH),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.YEAR)
        )
        val thenDay = Time()
        thenDay.set(day, month, year)
        // The comparison is strict, so today itself counts as not in the future.
        if (thenDay.toMillis(true) > today.toMillis(true)) {
            return true
        }
        return false
    }

}
