/*
 * Lets the user pick a start and end day on a range calendar, shows the current choice in two
 * header labels, and hands the chosen range to an OnTimeConfirmListener as a start and end time.
 * Construction inflates the layout, preselects the current week and wires the back and confirm
 * buttons. setFilterVO can later replace that selection with a stored range. Each setController
 * call installs a new DatePickerController and day callback on the calendar, and those callbacks
 * keep the header labels up to date through setTimeHeaderBar. Both buttons hide the panel by
 * setting its visibility to GONE.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone.studydata

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.ui.widget.calendar.CalendarDay
import com.renvivex.eclass.studentzone.ui.widget.calendar.DatePickerCallback
import com.renvivex.eclass.studentzone.ui.widget.calendar.DatePickerController
import com.renvivex.eclass.studentzone.ui.widget.calendar.SelectedDays
import com.renvivex.eclass.studentzone.vo.zone.StudyDataFilterVO
import kotlinx.android.synthetic.main.layout_calendar_filter.*
import java.util.Calendar

class CalendarFilterView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) : LinearLayout(context, attributeSet, style) {

    /**
     * Receives the confirmed range; while it is null, confirming only hides the panel.
     */
    private var onTimeConfirmListener: OnTimeConfirmListener? = null

    interface OnTimeConfirmListener {
        fun onTimeConfirm(start: Long, end: Long)
    }

    init {
        // Inflation has to come before initCalender and initView, because both reach the layout's
        // child views through synthetic properties.
        View.inflate(context, R.layout.layout_calendar_filter, this)
        orientation = VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.white_f8))
        this.initCalender()
        this.initView()
    }

    fun setTimeSetListener(listener: OnTimeConfirmListener) {
        this.onTimeConfirmListener = listener
    }

    private fun initView() {
        layout_tool_bar_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                visibility = View.GONE
            }
        })

        text_view_time_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // If the calendar reports no selection, no callback fires and the panel is just
                // hidden. When there is a selection, its first day is assumed non-null by the !!
                // below.
                val selectedDays = range_calendar_view.selectedDays
                val calendar = Calendar.getInstance()
                if (selectedDays != null) {
                    calendar.set(Calendar.YEAR, selectedDays.first!!.year)
                    calendar.set(Calendar.MONTH, selectedDays.first!!.month)
                    calendar.set(Calendar.DAY_OF_MONTH, selectedDays.first!!.day)
                    // startTime is taken before the same Calendar is overwritten with the end day,
                    // so reusing one instance leaves it unchanged.
                    val startTime = SystemUtil.getStartTime(calendar)

                    // A single selected day serves as both start and end
                    val endDay = (if (selectedDays.last == null) selectedDays.first else selectedDays.last)!!
                    calendar.set(Calendar.YEAR, endDay.year)
                    calendar.set(Calendar.MONTH, endDay.month)
                    calendar.set(Calendar.DAY_OF_MONTH, endDay.day)
                    val endTime = SystemUtil.getEndTime(calendar)
                    onTimeConfirmListener?.onTimeConfirm(startTime, endTime)
                }
                visibility = View.GONE
            }
        })

    }

    private fun initCalender() {
        // Element 0 of SystemUtil.getCurrentWeekTime is used as the start and element 1 as the
        // end.
        val selectedWeek = SystemUtil.getCurrentWeekTime()
        setController(selectedWeek[0], selectedWeek[1])
    }

    /**
     * A start or end of 0 counts as unset and falls back to the current week. An end later than
     * now is cut back to the current moment, so the preselection never reaches past today. The
     * header and the calendar controller are then both reset to this range.
     */
    fun setFilterVO(filterVO: StudyDataFilterVO) {
        var startTime = filterVO.startTime
        var endTime = filterVO.endTime
        if (startTime == 0L || endTime == 0L) {
            val selectedWeek = SystemUtil.getCurrentWeekTime()
            startTime = selectedWeek[0]
            endTime = selectedWeek[1]
        }
        val now: Calendar = Calendar.getInstance()
        if (now.timeInMillis < endTime) {
            endTime = now.timeInMillis
        }
        setTimeHeaderBar(startTime, endTime)
        setController(startTime, endTime)
    }

    /**
     * Both days are split into zero-padded year, month and day parts, and the year is shown only
     * when the two years differ. For example, 30 Dec 2019 to 5 Jan 2020 uses date_year_month_day
     * for both labels, while 1 Mar to 7 Mar of one year uses date_month_day.
     */
    private fun setTimeHeaderBar(start: Long, end: Long) {
        val calendar = Calendar.getInstance()
        val startDay = Array(3) { "" }
        val endDay = Array(3) { "" }

        calendar.timeInMillis = start
        getTimeLabel(calendar, startDay)

        calendar.timeInMillis = end
        getTimeLabel(calendar, endDay)

        var startStr: String
        var endStr: String
        if (startDay[0] != endDay[0]) {
            startStr = context.getString(R.string.date_year_month_day, startDay[0], startDay[1], startDay[2])
            endStr = context.getString(R.string.date_year_month_day, endDay[0], endDay[1], endDay[2])
        } else {
            startStr = context.getString(R.string.date_month_day, startDay[1], startDay[2])
            endStr = context.getString(R.string.date_month_day, endDay[1], endDay[2])
        }
        text_view_header_start_time.text = startStr
        text_view_header_end_time.text = endStr
    }

    /**
     * Writes only the start label, always in month-day form, and leaves the end label as it was.
     */
    private fun setStartTimeHeaderBar(start: Long) {
        val calendar = Calendar.getInstance()
        val startDay = Array(3) { "" }
        calendar.timeInMillis = start
        getTimeLabel(calendar, startDay)
        val startStr = context.getString(R.string.date_month_day, startDay[1], startDay[2])
        text_view_header_start_time.text = startStr
    }

    /**
     * The browsable range runs from START_YEAR to the last day of the current month. The
     * preselected range runs from the day of start to the day of end.
     */
    private fun setController(start: Long, end: Long) {
        val firstDate = Calendar.getInstance()
        firstDate.timeInMillis = start
        // lastDate holds the current moment at first. The whole-range end below is built from
        // today's year and month before lastDate is reassigned to end, so this order matters.
        val lastDate = Calendar.getInstance()
        val firstDateYear = firstDate[Calendar.YEAR]
        val lastDateYear = lastDate[Calendar.YEAR]
        val firstDateMonth = firstDate[Calendar.MONTH]
        val lastDateMonth = lastDate[Calendar.MONTH]
        val firstDateDay = firstDate[Calendar.DAY_OF_MONTH]
        // Month 2 uses the same zero-based numbering that is passed to Calendar.MONTH elsewhere in
        // this class.
        val wholeRangeStartTime = CalendarDay(START_YEAR, 2, 1)
        // getActualMaximum gives the length of the current month, for example 30 when now falls in
        // April.
        val wholeRangeEndTime = CalendarDay(lastDateYear, lastDateMonth, lastDate.getActualMaximum(Calendar.DAY_OF_MONTH))
        val wholeRange = SelectedDays()
        wholeRange.first = wholeRangeStartTime
        wholeRange.last = wholeRangeEndTime

        lastDate.timeInMillis = end
        val currentStartDay = CalendarDay(firstDateYear, firstDateMonth, firstDateDay)
        val currentEndDay = CalendarDay(lastDate[Calendar.YEAR], lastDate[Calendar.MONTH], lastDate[Calendar.DAY_OF_MONTH])
        val currentRange = SelectedDays()
        currentRange.first = currentStartDay
        currentRange.last = currentEndDay
        range_calendar_view.setController(object : DatePickerController {
            override fun getCalendarRange(): SelectedDays {
                return wholeRange
            }

            override fun getDaysSelectedRange(): SelectedDays {
                return currentRange
            }

            // The same MAX_MONTH value is quoted in the out-of-range toast below.
            override fun getSelectableMonthRange(): Int {
                return MAX_MONTH
            }
        })
        range_calendar_view.monthAdapter.setCallback(object : DatePickerCallback {
            override fun onDaySelected(calendarDay: CalendarDay) {
                // The Calendar starts at the current time and only its year, month and day are
                // replaced, which are the only fields the labels use.
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.YEAR, calendarDay.year)
                calendar.set(Calendar.MONTH, calendarDay.month)
                calendar.set(Calendar.DAY_OF_MONTH, calendarDay.day)
                setStartTimeHeaderBar(calendar.timeInMillis)
                // This call rewrites the start label too, so after a single tap both labels show
                // the tapped day in month-day form.
                setTimeHeaderBar(calendar.timeInMillis, calendar.timeInMillis)
            }

            override fun onDaysRangeSelected(selectedDays: SelectedDays) {
                // If an end of the range is missing, its time stays 0 and the header renders it
                // from time 0.
                var start: Long = 0
                var end: Long = 0
                val calendar = Calendar.getInstance()
                val first = selectedDays.first
                if (first != null) {
                    calendar.set(Calendar.YEAR, first.year)
                    calendar.set(Calendar.MONTH, first.month)
                    calendar.set(Calendar.DAY_OF_MONTH, first.day)
                    start = calendar.timeInMillis
                }
                val last = selectedDays.last
                if (last != null) {
                    calendar.set(Calendar.YEAR, last.year)
                    calendar.set(Calendar.MONTH, last.month)
                    calendar.set(Calendar.DAY_OF_MONTH, last.day)
                    end = calendar.timeInMillis
                }
                setTimeHeaderBar(start, end)
            }

            override fun onSelectDaysOutOfRange(selectedDays: SelectedDays) {
                Toast.makeText(context, context.getString(R.string.zone_time_max_limited, MAX_MONTH), Toast.LENGTH_SHORT).show()
            }
        })
    }

    companion object {
        private const val MAX_MONTH = 6
        private const val START_YEAR = 2019

        @JvmStatic
        fun getTimeLabel(calendar: Calendar, timeArray: Array<String>) {
            // Month gets plus one because Calendar.MONTH counts from 0, so January gives "01".
            // %02d pads single-digit values, so day 5 becomes "05".
            timeArray[0] = String.format("%02d", calendar.get(Calendar.YEAR))
            timeArray[1] = String.format("%02d", calendar.get(Calendar.MONTH) + 1)
            timeArray[2] = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH))
        }
    }
}
