/*
 * Shows a range calendar for picking a study-data date span and reports the confirmed span as
 * start and end millis. Construction inflates the layout, seeds the calendar with the current week
 * and wires the back and confirm buttons. setFilterVO can later re-seed the calendar from a
 * filter, capping the end at now and refreshing the header dates. setupCalendar gives the
 * RangedCalendarView a controller with the selectable window, the initial selection and a six-day
 * limit, plus a callback that rewrites the header as days are tapped. Confirm reads the calendar's
 * current selection, turns it into day bounds through SystemUtil and passes it to the listener set
 * by setTimeSetListener.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone.studydata

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.ui.widget.calendar.CalendarDay
import com.renvivex.eclass.studentzone.myzone.ui.widget.calendar.DatePickerCallback
import com.renvivex.eclass.studentzone.myzone.ui.widget.calendar.DatePickerController
import com.renvivex.eclass.studentzone.myzone.ui.widget.calendar.RangedCalendarView
import com.renvivex.eclass.studentzone.myzone.ui.widget.calendar.SelectedDays
import com.renvivex.eclass.studentzone.myzone.vo.zone.StudyDataFilterVO
import java.util.Calendar

/**
 * 功    能：日历筛选视图
 *
 */
class CalendarFilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0):
        LinearLayout(context, attrs, defStyle) {

    companion object {
        /**
         * Writes the calendar's year, month and day into the first three slots of timeArray as
         * zero-padded strings, so the array needs at least three elements. The month is shifted
         * from Calendar's 0-based value: 5 March 2024 gives "2024", "03", "05".
         */
        fun formatDateParts(calendar: Calendar, timeArray: Array<String>) {
            timeArray[0] = String.format("%02d", calendar[Calendar.YEAR])
            timeArray[1] = String.format("%02d", calendar[Calendar.MONTH] + 1)
            timeArray[2] = String.format("%02d", calendar[Calendar.DAY_OF_MONTH])
        }
    }

    /**
     * Stays null until setTimeSetListener is called; until then, confirming only hides the view.
     */
    private var timeSetListener: OnTimeConfirmListener? = null

    //确认回调
    interface OnTimeConfirmListener {
        fun onTimeConfirmed(startTime: Long, endTime: Long)
    }

    init {
        // Inflation must come first, because initDefaultRange and bindClickListeners look up child
        // views by id.
        inflate(context, R.layout.layout_calendar_filter, this)
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.white_f8))
        initDefaultRange()
        bindClickListeners()
    }

    fun setTimeSetListener(listener: OnTimeConfirmListener) {
        this.timeSetListener = listener
    }

    private fun bindClickListeners() {
        findViewById<LinearLayout>(R.id.layout_tool_bar_back).setOnClickListener {
            visibility = View.GONE
        }

        findViewById<TextView>(R.id.text_view_time_confirm).setOnClickListener {
            // With no selection nothing is reported, but the view is still hidden below.
            val selectedDays = findViewById<RangedCalendarView>(R.id.range_calendar_view).selectedDays
            // getInstance keeps the current time of day and only the date fields are overwritten
            // before SystemUtil derives the bounds. CalendarDay months go straight into
            // Calendar.MONTH, so they are used as 0-based values.
            val calendar = Calendar.getInstance()
            if (null != selectedDays) {
                val startDay = selectedDays.startDay
                calendar.set(Calendar.YEAR, startDay!!.year)
                calendar.set(Calendar.MONTH, startDay.month)
                calendar.set(Calendar.DAY_OF_MONTH, startDay.day)
                val startTime = SystemUtil.getStartOfDayMillis(calendar)
                // A single tapped day has no end day, so the range falls back to that one day;
                // picking only the 10th reports the start and end of the 10th.
                val endDay = selectedDays.endDay ?: selectedDays.startDay
                calendar.set(Calendar.YEAR, endDay!!.year)
                calendar.set(Calendar.MONTH, endDay.month)
                calendar.set(Calendar.DAY_OF_MONTH, endDay.day)
                val endTime = SystemUtil.getEndOfDayMillis(calendar)
                timeSetListener?.onTimeConfirmed(startTime, endTime)
            }
            visibility = View.GONE
        }
    }

    private fun initDefaultRange() {
        //默认范围为"本周"
        val rangeWeek = SystemUtil.getCurrentWeekRange()
        setupCalendar(rangeWeek[0], rangeWeek[1])
    }

    /**
     * 根据VO设置开始显示的日历时间范围
     * @param filterVO VO
     */
    fun setFilterVO(filterVO: StudyDataFilterVO) {
        var start = filterVO.startTime
        var end = filterVO.endTime
        // A 0 in either bound counts as no filter, so both bounds are replaced by the current
        // week.
        if (start == 0L || end == 0L) { //无参数时，选中“本周”
            val rangeWeek = SystemUtil.getCurrentWeekRange()
            start = rangeWeek[0]
            end = rangeWeek[1]
        }
        val now = Calendar.getInstance()
        // Caps the end at the current moment so the initial selection never runs past today.
        if (now.timeInMillis < end) {
            end = now.timeInMillis
        }
        updateHeaderText(start, end)
        setupCalendar(start, end)
    }

    private fun updateHeaderText(startMillis: Long, endMillis: Long) {
        val cal = Calendar.getInstance()
        val sParts = arrayOf("", "", "")
        val eParts = arrayOf("", "", "")
        cal.timeInMillis = startMillis
        formatDateParts(cal, sParts)
        cal.timeInMillis = endMillis
        formatDateParts(cal, eParts)
        // Years are shown only when the two dates fall in different years. 28 Dec 2023 to 3 Jan
        // 2024 uses the year-month-day format for both, while 1 Mar to 6 Mar of one year uses
        // month-day.
        var startText = if (sParts[0] != eParts[0]) context.getString(R.string.date_year_month_day, sParts[0], sParts[1], sParts[2]) else context.getString(R.string.date_month_day, sParts[1], sParts[2])
        var endText = if (sParts[0] != eParts[0]) context.getString(R.string.date_year_month_day, eParts[0], eParts[1], eParts[2]) else context.getString(R.string.date_month_day, eParts[1], eParts[2])
        findViewById<TextView>(R.id.text_view_header_start_time).text = startText
        findViewById<TextView>(R.id.text_view_header_end_time).text = endText
    }

    /**
     * Always uses the month-day format and changes only the start header.
     */
    private fun setStartTimeHeaderBar(time: Long) {
        val cal = Calendar.getInstance()
        val sParts = arrayOf("", "", "")
        cal.timeInMillis = time
        formatDateParts(cal, sParts)
        val startText = context.getString(R.string.date_month_day, sParts[1], sParts[2])         //x月x日
        findViewById<TextView>(R.id.text_view_header_start_time).text = startText
    }

    private fun setupCalendar(startMillis: Long, endMillis: Long) {
        val startCal = Calendar.getInstance()
        startCal.timeInMillis = startMillis
        // endCal holds the current time until it is reassigned after the selectable window is
        // built.
        val endCal = Calendar.getInstance()
        val maxSelectNums = 6
        // 设置日历的可选取范围
        val startYear = startCal.get(Calendar.YEAR)
        val endYear = endCal.get(Calendar.YEAR)
        val startMonth = startCal.get(Calendar.MONTH)
        val endMonth = endCal.get(Calendar.MONTH)
        val startDay = startCal.get(Calendar.DAY_OF_MONTH)
        val beginDate = SelectedDays()
        beginDate.startDay = CalendarDay(2019, 2, 1)
        // The selectable window ends on the last day of the current month, read before endCal is
        // moved to endMillis. Moving that reassignment earlier would tie the window to the
        // filter's end instead.
        beginDate.endDay = CalendarDay(endYear, endMonth, endCal.getActualMaximum(Calendar.DAY_OF_MONTH))
        endCal.timeInMillis = endMillis
        // 设置日历的初始选取范围
        val lastDate = SelectedDays()
        lastDate.startDay = CalendarDay(startYear, startMonth, startDay)
        lastDate.endDay = CalendarDay(endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH))

        findViewById<RangedCalendarView>(R.id.range_calendar_view).setController(object : DatePickerController {
            // Limits how many days may be selected; going past it triggers onRangeLimitExceeded.
            override fun getMaxDays(): Int {
                return maxSelectNums
            }

            // 返回可选取范围
            override fun getStartDays(): SelectedDays {
                return beginDate
            }

            // 返回初始选取范围
            override fun getEndDays(): SelectedDays {
                return lastDate
            }
        })
        // 设置日历回调
        findViewById<RangedCalendarView>(R.id.range_calendar_view).monthAdapter.setCallback(object : DatePickerCallback {
            // 返回选择的日期
            override fun onDaySelected(calendarDay: CalendarDay) {
                // A single tap shows the same date in both headers; updateHeaderText then
                // overwrites the start header that was just set.
                val cal = Calendar.getInstance()
                cal.set(Calendar.YEAR, calendarDay.year)
                cal.set(Calendar.MONTH, calendarDay.month);
                cal.set(Calendar.DAY_OF_MONTH, calendarDay.day)
                setStartTimeHeaderBar(cal.timeInMillis)
                updateHeaderText(cal.timeInMillis, cal.timeInMillis)
            }

            // 返回选择的时间段
            override fun onRangeSelected(selectedDays: SelectedDays) {
                val cal = Calendar.getInstance()
                // A missing start or end becomes 0L, which the header formats as the date of epoch
                // millis 0. These millis keep the current time of day and are used only for the
                // header.
                val startTime = if (null != selectedDays.startDay) {
                    cal.set(Calendar.YEAR, selectedDays.startDay!!.year)
                    cal.set(Calendar.MONTH, selectedDays.startDay!!.month)
                    cal.set(Calendar.DAY_OF_MONTH, selectedDays.startDay!!.day)
                    cal.timeInMillis
                } else {
                    0L
                }
                val endTime = if (null != selectedDays.endDay) {
                    cal.set(Calendar.YEAR, selectedDays.endDay!!.year)
                    cal.set(Calendar.MONTH, selectedDays.endDay!!.month)
                    cal.set(Calendar.DAY_OF_MONTH, selectedDays.endDay!!.day)
                    cal.timeInMillis
                } else {
                    0L
                }
                updateHeaderText(startTime, endTime)
            }

            // 超过最多允许选取的日期时回调
            override fun onRangeLimitExceeded(selectedDays: SelectedDays) {
                // The 6 in the message matches maxSelectNums, so the two must be changed together.
                Toast.makeText(context, context.getString(R.string.zone_time_max_limited, 6), Toast.LENGTH_SHORT).show()
            }
        })
    }
}
