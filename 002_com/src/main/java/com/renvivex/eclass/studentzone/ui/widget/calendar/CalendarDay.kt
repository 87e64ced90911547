/*
 * Holds one calendar day as separate year, month and day fields that only the constructor sets,
 * through setDay, without checking them; the code in this package treats month as zero-based, as
 * java.util.Calendar does.
 */
package com.renvivex.eclass.studentzone.ui.widget.calendar

class CalendarDay(year: Int, month: Int, day: Int) {

    var day = 0
        private set

    var year = 0
        private set

    var month = 0
        private set

    init {
        setDay(year, month, day)
    }

    private fun setDay(year: Int, month: Int, day: Int) {
        this.day = day
        this.year = year
        this.month = month
    }

    override fun toString(): String {
        return "CalendarDay{" +
                "mDay=" + day +
                ", mYear=" + year +
                ", mMonth=" + month +
                '}'
    }
}
