/*
 * Holds the start and end days of a range; each stays null until set, and no ordering between them
 * is enforced.
 */
package com.renvivex.eclass.studentzone.ui.widget.calendar

class SelectedDays {
    private var first: CalendarDay? = null
    private var last: CalendarDay? = null

    fun setFirst(first: CalendarDay?) {
        this.first = first
    }

    fun setLast(last: CalendarDay?) {
        this.last = last
    }

    fun getFirst(): CalendarDay? {
        return first
    }

    fun getLast(): CalendarDay? {
        return last
    }
}
