/*
 * A single calendar month drawn by hand on a Canvas, with a faded month numeral behind the grid, a
 * month-and-year title band, and day numbers in seven Monday-first columns. A marked range between
 * a start date and an end date is shaded. `setMonthParams` must run before measuring or drawing,
 * because it fixes the shared year, month, row count, range bounds and selectable limit that
 * `onMeasure`, `onDraw` and `getDayAt` all read. Taps are turned back into a day by reversing the
 * grid layout and are passed to the registered listener.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.calendar

import com.renvivex.eclass.studentzone.ui.widget.calendar.CalendarDay
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.text.format.Time
import android.view.MotionEvent
import android.view.View
import com.renvivex.eclass.studentzone.common.getColorCompat
import com.renvivex.eclass.studentzone.myzone.R
import java.security.InvalidParameterException
import java.util.Calendar

/**
 * 月视图
 *
 * View for drawing a single month.
 */
class MonthView constructor(context: Context) : View(context) {

    /**
     * Draws the large background month number using the background text colour and size, so the
     * days painted afterwards sit on top of it.
     */
    private var monthTitlePaint: Paint? = null
    private lateinit var monthYearPaint: Paint
    /**
     * Created in loadResources and moved to the first day of the shown month by setMonthParams;
     * the month-string getters and startDayOfWeek read it.
     */
    private var calendar: Calendar? = null

    /**
     * Set by computeRowCount or forced to 6 by useSixRows; onMeasure turns it into the view
     * height.
     */
    private var rowCount: Int = 0
    /**
     * Updated only in onSizeChanged; drawing and hit testing both divide it into seven columns.
     */
    private var viewWidth: Int = 0

    private var rowSpace: Int = 0
    private var rowHeight: Int = 0
    private var titleHeight: Int = 0


    /**
     * Weekday of the 1st, numbered Monday=1 through Sunday=7.
     */
    private var monthStartWeekDay: Int = 0
    private var bgTextSize: Int = 0
    private var dayTextSize: Int = 0
    private var titleTextSize: Int = 0

    private var bgTextColor: Int = 0
    private var dayTextColor: Int = 0
    private var titleTextColor: Int = 0

    private var selectedDayBgColor: Int = 0
    private var selectedDaysBgColor: Int = 0
    private var selectedDayTextColor: Int = 0
    private var selectedDaysTextColor: Int = 0
    //非可选中的日期的颜色
    private var unselectableDayTextColor: Int = 0

    private var dayTextPaint: Paint? = null
    private var dayBackgroundPaint: Paint? = null

    private var year: Int = 0
    /**
     * Filled in as a side effect of computeRowCount, which drawDays relies on.
     */
    private var daysInMonth: Int = 0
    /**
     * Zero-based month, as Calendar.MONTH and getDayAt's 0..11 check expect.
     */
    private var month: Int = 0

    private var dayClickListener: OnDayClickListener? = null

    /**
     * Reused for every cell in drawDays, so no Time is allocated per day.
     */
    private val dayTime = Time()
    /**
     * Despite the names, lowerBoundTime holds the end date and upperBoundTime holds the start
     * date; each stays at epoch 0 when its date is incomplete.
     */
    private val lowerBoundTime = Time()
    private val upperBoundTime = Time()

    /**
     * -1 marks an unset part of the range; these persist across setMonthParams calls whose map
     * omits the key.
     */
    private var endDay = -1
    private var startDay = -1
    private var endYear = -1
    private var startYear = -1
    private var endMonth = -1
    private var startMonth = -1

    private val startDayOfWeek: Int
        get() {
            // Calendar gives Sunday=1..Saturday=7; subtracting 1 and mapping Sunday's 0 to 7
            // yields Monday=1..Sunday=7, so a Wednesday 1st gives 3.
            val startDay = calendar!!.get(Calendar.DAY_OF_WEEK) - 1
            return if (startDay == 0) 7 else startDay
        }

    /**
     * Pattern "M" is the month number without a leading zero.
     */
    private val monthString: String
        get() = DateFormat.format("M", calendar!!.time).toString()


    private val monthAndYearString: String
        get() {
            val flags = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NO_MONTH_DAY
            val millis = calendar!!.timeInMillis
            return DateUtils.formatDateRange(getContext(), millis, millis, flags)
        }

    /**
     * Days above this value are drawn in the unselectable colour and ignored by taps; MAX_VALUE
     * leaves every day selectable.
     */
    private var maxSelectableDay = Integer.MAX_VALUE
    private var futureSelectable: Boolean = false

    /**
     * Resources must load first, because initPaints copies the colours and sizes they set.
     */
    init {
        loadResources()
        initPaints()
    }

    override fun onDraw(canvas: Canvas) {
        drawMonthTitle(canvas)
        drawMonthAndYear(canvas)
        drawDays(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width: Int = MeasureSpec.getSize(widthMeasureSpec)
        // The height is every row plus the gaps between rows plus the title band, e.g. 5 rows of
        // 40 px, spacing 8 and title 60 give 200+32+60 = 292; the width is taken from the spec
        // whatever its mode.
        setMeasuredDimension(width, rowCount * rowHeight + (rowCount - 1) * rowSpace + titleHeight)
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        viewWidth = w
    }

    /**
     * Always returning true keeps the view receiving the gesture until ACTION_UP, where the day is
     * resolved.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val day = getDayAt(event.x, event.y)
            if (day != null) {
                notifyDayClick(day)
            }
        }
        return true
    }

    /**
     * 绘制月份的名字
     */
    private fun drawMonthTitle(canvas: Canvas) {
        val monthStr = monthString
        val bounds = Rect()
        monthTitlePaint!!.getTextBounds(monthStr, 0, monthStr.length, bounds)

        // Centres the numeral's bounds vertically in the area below the title band.
        val baseline: Float = (titleHeight + (measuredHeight - titleHeight + bounds.height()) / 2.0f).toFloat()
        val x: Float = viewWidth / 2.0f
        canvas.drawText(monthStr, x, baseline, monthTitlePaint!!)
    }

    /**
     * 绘制月份和年
     * @param canvas
     */
    private fun drawMonthAndYear(canvas: Canvas) {
        val x: Int = viewWidth / 2
        // Ascent is negative, so subtracting descent and ascent and halving centres the text's
        // glyph box in the title band.
        val y: Int = ((titleHeight - monthYearPaint!!.descent() - monthYearPaint!!.ascent()) / 2).toInt()
        // Lowercases the formatted text and then capitalises only its first letter; this assumes
        // the string is non-empty.
        val titleBuilder = StringBuilder(monthAndYearString.toLowerCase())
        titleBuilder.setCharAt(0, Character.toUpperCase(titleBuilder[0]))
        canvas.drawText(titleBuilder.toString(), x.toFloat(), y.toFloat(), monthYearPaint!!)
    }

    private fun drawDays(canvas: Canvas) {
        var day = 1
        var offset = leadingEmptyDays

        // A cell's circle fills the row height; the first row's centre sits one radius below the
        // title.
        val radius: Float = (rowHeight / 2.0f).toFloat()
        var centerY: Float = (titleHeight + radius).toFloat()
        // Half a column width: with width 700 this is 50, so column 2 is centred at (2*2+1)*50 =
        // 250.
        val x: Float = (viewWidth / 14.0f).toFloat()

        val downTime = lowerBoundTime.toMillis(true)
        val upTime = upperBoundTime.toMillis(true)

        while (day <= daysInMonth) {
            // Start from the normal or unselectable colour; range and selection states below
            // override it.
            val textColor = if (day > maxSelectableDay) unselectableDayTextColor else dayTextColor
            val centerX: Float = ((2 * offset + 1) * x)
            // selectedDay matches the end date and betweenDay matches the start date.
            val selectedDay = year == endYear && month == endMonth && day == endDay
            val betweenDay = year == startYear && month == startMonth && day == startDay
            val selected: Boolean = betweenDay || selectedDay
            dayTime.set(day, month, year)
            val selectedTime = dayTime.toMillis(true)
            // True only for days strictly after the start and strictly before the end, which get a
            // full-width band with no circle.
            val betweenAny = upTime + 1 <= selectedTime && downTime > selectedTime
            val top: Float = centerY - radius
            val bottom: Float = centerY + radius
            dayTextPaint!!.color = textColor
            if (betweenAny) {
                dayBackgroundPaint!!.color = selectedDaysBgColor
                dayTextPaint!!.color = selectedDaysTextColor
                canvas.drawRect(RectF(centerX - x, top, centerX + x, bottom), dayBackgroundPaint!!)
            }
            // An endpoint gets a circle plus a half-cell connector toward the range: the end day's
            // connector points left and the start day's points right (the start wins when both
            // match).
            if (selected) {
                dayBackgroundPaint!!.color = selectedDayBgColor
                dayTextPaint!!.color = selectedDayTextColor
                canvas.drawCircle(centerX, centerY, radius, dayBackgroundPaint!!)
                // The light band goes first so the dark half square stays on top of it.
                if (!betweenDay) {
                    dayBackgroundPaint!!.color = selectedDaysBgColor
                    canvas.drawRect(RectF(centerX - x, top, centerX, bottom), dayBackgroundPaint!!)
                    dayBackgroundPaint!!.color = selectedDayBgColor
                    canvas.drawRect(RectF(centerX - radius, top, centerX, bottom), dayBackgroundPaint!!)
                } else {
                    dayBackgroundPaint!!.color = selectedDaysBgColor
                    canvas.drawRect(RectF(centerX, top, centerX + x, bottom), dayBackgroundPaint!!)
                    dayBackgroundPaint!!.color = selectedDayBgColor
                    canvas.drawRect(RectF(centerX, top, centerX + radius, bottom), dayBackgroundPaint!!)
                }
            }
            // Shifts the baseline so the digits are vertically centred on centerY.
            val yTextOffset: Float = (dayTextPaint!!.descent() + dayTextPaint!!.ascent()) / 2.0f
            val dayString = day.toString()
            canvas.drawText(dayString, centerX, centerY - yTextOffset, dayTextPaint!!)
            day++
            offset++
            if (offset == 7) {
                // After the seventh column the next row starts below, one row height plus spacing
                // lower.
                centerY += rowHeight + rowSpace
                offset = 0
            }
        }
    }

    private fun notifyDayClick(day: CalendarDay) {
        dayClickListener?.onDayClick(day)
    }

    private fun getDayAt(x: Float, y: Float): CalendarDay? {
        // Touches in the title band or off the sides map to no day.
        if (x < 0 || x > viewWidth || y < titleHeight) {
            return null
        }
        val row: Int = ((y - titleHeight) / (rowHeight + rowSpace)).toInt()
        // This value is the day of the month, not a column: width 700, x=260 gives column 2, and
        // with 2 leading blanks in row 0 that is 2+1-2 = day 1.
        val column: Int = ((x * 7 / viewWidth).toInt() + 1 - leadingEmptyDays) + row * 7
        // Rejects blanks before and after the month and days past the selectable limit.
        if (month > 11 || month < 0 || CalendarUtils.getDaysInMonth(month, year) < column || column < 1 || column > maxSelectableDay) {
            return null
        }
        return CalendarDay(year, month, column)
    }

    /**
     * 设置时间显示
     * @param params
     */
    fun setMonthParams(params: HashMap<String, Int>) {
        // Month and year are required and month is zero-based; every other key is optional.
        if (!params.containsKey("month") || !params.containsKey("year")) {
            throw InvalidParameterException("You must specify month and year for this view")
        }
        year = params["year"]!!
        month = params["month"]!!

        // A key that is present with a null value keeps the previous value.
        if (params.containsKey("start_day")) {
            startDay = params["start_day"] ?: startDay
        }
        if (params.containsKey("end_day")) {
            endDay = params["end_day"] ?: endDay
        }
        if (params.containsKey("start_month")) {
            startMonth = params["start_month"] ?: startMonth
        }
        if (params.containsKey("end_month")) {
            endMonth = params["end_month"] ?: endMonth
        }
        if (params.containsKey("start_year")) {
            startYear = params["start_year"] ?: startYear
        }
        if (params.containsKey("end_year")) {
            endYear = params["end_year"] ?: endYear
        }

        // Each bound resets to epoch 0 first, so an incomplete date leaves no range to shade.
        lowerBoundTime.set(0)
        if (endYear != -1 && endMonth != -1 && endDay != -1) {
            lowerBoundTime.set(endDay, endMonth, endYear)
        }
        upperBoundTime.set(0)
        if (startYear != -1 && startMonth != -1 && startDay != -1) {
            upperBoundTime.set(startDay, startMonth, startYear)
        }

        // The calendar must be on the 1st before startDayOfWeek and computeRowCount read it.
        calendar!!.set(Calendar.YEAR, year)
        calendar!!.set(Calendar.MONTH, month)
        calendar!!.set(Calendar.DAY_OF_MONTH, 1)
        monthStartWeekDay = startDayOfWeek
        rowCount = computeRowCount()
        // futureSelectable is read only here, so setFutureSelectable must be called before
        // setMonthParams; when it is true, the previous limit is kept.
        if (!futureSelectable) {
            // A month whose 1st is in the future gets 0 (nothing selectable); the current month is
            // limited to today's day; a past month has no limit.
            maxSelectableDay = if (CalendarUtils.isFutureDay(CalendarDay(year, month, 1))) {
                0
            } else {
                val today = Calendar.getInstance()
                val isSameMonth = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month
                if (isSameMonth) today.get(Calendar.DAY_OF_MONTH) else Integer.MAX_VALUE
            }
        }
    }
    
   /**
     *  设置是否可以选择未来的日期（默认不可以）
     */
    fun setFutureSelectable(selectable: Boolean) {
        // Takes effect on the next setMonthParams call.
        this.futureSelectable = selectable
    }
    
    /**
     *  加载各种属性资源
     */
    private fun loadResources() {
        // Sizes are read as whole pixels for the current density.
        val resources: Resources = context.resources
        calendar = Calendar.getInstance()
        bgTextColor = resources.getColorCompat(R.color.calendar_bg_text_color)
        dayTextColor = resources.getColorCompat(R.color.calendar_day_text_color)
        titleTextColor = resources.getColorCompat(R.color.calendar_title_text_color)
        selectedDayBgColor = resources.getColorCompat(R.color.calendar_selected_day_bg_color)
        selectedDaysBgColor = resources.getColorCompat(R.color.calendar_selected_days_bg_color)
        selectedDayTextColor = resources.getColorCompat(R.color.calendar_selected_day_text_color)
        selectedDaysTextColor = resources.getColorCompat(R.color.calendar_selected_days_text_color)
        unselectableDayTextColor = resources.getColorCompat(R.color.calendar_unselectable_day_text_color)
        rowSpace = resources.getDimensionPixelSize(R.dimen.calendar_row_space)
        rowHeight = resources.getDimensionPixelSize(R.dimen.calendar_row_height)
        bgTextSize = resources.getDimensionPixelSize(R.dimen.calendar_bg_text_size)
        titleHeight = resources.getDimensionPixelSize(R.dimen.calendar_title_height)
        dayTextSize = resources.getDimensionPixelSize(R.dimen.calendar_day_text_size)
        titleTextSize = resources.getDimensionPixelSize(R.dimen.calendar_title_text_size)
    }
    
    /**
     *  初始化画笔
     */
    private fun initPaints() {
        // All four paints are antialiased; the two title paints and the day text centre
        // horizontally on their x.
        monthTitlePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
        monthTitlePaint!!.color = bgTextColor
        monthTitlePaint!!.textSize = bgTextSize.toFloat()
        monthTitlePaint!!.textAlign = Paint.Align.CENTER

        monthYearPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
        monthYearPaint.color = titleTextColor
        monthYearPaint.textSize = titleTextSize.toFloat()
        monthYearPaint.textAlign = Paint.Align.CENTER

        dayBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
        dayTextPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
        dayTextPaint!!.textSize = dayTextSize.toFloat()
        dayTextPaint!!.textAlign = Paint.Align.CENTER
    }
    
    /**
     *  设置有6行
     */
    fun useSixRows() {
        // setMonthParams recomputes rowCount, so call this afterwards; requestLayout makes
        // onMeasure apply the new height.
        rowCount = 6
        requestLayout()
    }
    
    /**
     *  获取月份的行数
     */
    private fun computeRowCount(): Int {
        // compensates for any leading blank spaces
        daysInMonth = CalendarUtils.getDaysInMonth(month, year)
        // Blank leading cells plus days, rounded up to whole weeks: a 31-day month starting on
        // Sunday gives 6+31 = 37, so 5 full rows plus 1.
        val days = leadingEmptyDays + daysInMonth
        return days / 7 + if (days % 7 > 0) 1 else 0
    }
    
    /**
     *  获取左边的空的空间
     */
    private val leadingEmptyDays: Int
        get() = monthStartWeekDay - 1

    /**
     * Only one listener is kept; a new one replaces the old.
     */
    fun setOnDayClickListener(onDayClickListener: OnDayClickListener) {
        dayClickListener = onDayClickListener
    }
    
    /**
     * 日期点击接口
     */
    interface OnDayClickListener {
        fun onDayClick(day: CalendarDay)
    }
}
