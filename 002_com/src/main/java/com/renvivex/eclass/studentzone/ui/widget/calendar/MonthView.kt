/*
 * Draws one month of a calendar grid as a custom view and maps taps on it back to dates.
 * setMonthParams is the entry point: it stores the month and the selected range, positions a
 * Calendar on the month's first day, and derives the weekday offset, row count and last tappable
 * day. onMeasure sizes the view from the row count. onDraw paints a large month number behind the
 * grid, the month-and-year title, and each day cell with its range highlight. onTouchEvent runs
 * the same column and row arithmetic backwards and reports a tapped day to the OnDayClickListener.
 */
package com.renvivex.eclass.studentzone.ui.widget.calendar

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
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.getCompatColor
import java.security.InvalidParameterException
import java.util.Calendar
import java.util.HashMap

@SuppressLint("ViewConstructor")
class MonthView(context: Context) : View(context) {

    /**
     * 当前显示的月份
     */
    private var mMonth: Int = 0
    /**
     * 当前显示的年份
     */
    private var mYear: Int = 0
    /**
     * 视图的宽度
     */
    private var mWidth: Int = 0

    /**
     * Both range endpoints are rebuilt on every setMonthParams call, and drawDays compares each
     * day's millis against them. An endpoint that is not fully given stays at epoch 0.
     */
    private var mSelectedStartTime: Time = Time()
    private var mSelectedEndTime: Time = Time()
    /**
     * 选择的结束日
     */
    private var mSelectedEndDay: Int = -1
    /**
     * 选择的开始日
     */
    private var mSelectedStartDay: Int = -1
    /**
     * 选择的结束年
     */
    private var mSelectedEndYear: Int = -1
    /**
     * 选择的开始年
     */
    private var mSelectedStartYear: Int = -1
    /**
     * 选择的结束月
     */
    private var mSelectedEndMonth: Int = -1
    /**
     * 选择的开始月
     */
    private var mSelectedStartMonth: Int = -1

    /**
     * 月中的总天数
     */
    private var mDays: Int = 0

    /**
     * 行数
     */
    private var mRows: Int = 0
    /**
     * 日期星期开始
     */
    private var mDayOfWeekStart: Int = 0

    /**
     * 绘制时用于计算每一天的时间
     */
    private var mTimeForDrawing: Time = Time()

    /**
     * 回调事件
     */
    private var mOnDayClickListener: OnDayClickListener? = null

    /**
     * 日历组件的背景文本画笔
     */
    private lateinit var mBgTextPaint: Paint
    /**
     * 日历组件的标题文本画笔
     */
    private lateinit var mTitleTextPaint: Paint
    /**
     * 日历天数画笔
     */
    private lateinit var mDayTextPaint: Paint
    /**
     * 日历天数背景画笔
     */
    private lateinit var mDayBgPaint: Paint

    /**
     * 当前日历的日历实例
     */
    private lateinit var mCalendar: Calendar

    /**
     * 本月中今天的日期，大于该值的日期以不可选颜色绘制
     */
    private var todayInThisMonth = Integer.MAX_VALUE

    /**
     * 日历控件的背景文本颜色
     */
    private var mBgTextColor: Int = 0

    /**
     * 日历天数的文本颜色
     */
    private var mDayTextColor: Int = 0

    /**
     * 日历组件的标题文本颜色
     */
    private var mTitleTextColor: Int = 0

    /**
     * 日历未来日期的未选中的文本颜色
     */
    private var mUnselectableDayTextColor: Int = 0

    /**
     * 日历选中的开始或结束日的文本颜色
     */
    private var mSelectedDayTextColor: Int = 0

    /**
     * 日历选中的多天的文本颜色
     */
    private var mSelectedDaysTextColor: Int = 0

    /**
     * 日历选中的开始或结束日的背景颜色
     */
    private var mSelectedDayBgColor: Int = 0

    /**
     * 日历选中的多天的背景颜色
     */
    private var mSelectedDaysBgColor: Int = 0

    /**
     * 日历行之间的间距
     */
    private var mRowSpace: Int = 0

    /**
     * 日历每行的高度
     */
    private var mRowHeight: Int = 0

    /**
     * 日历背景文本字体大小
     */
    private var mBgTextSize: Int = 0

    /**
     * 日历日期的字体大小
     */
    private var mDayTextSize: Int = 0

    /**
     * 日历的标题文本高度
     */
    private var mTitleHeight: Int = 0

    /**
     * 日历的标题文本字体大小
     */
    private var mTitleTextSize: Int = 0

    /**
     * Only read inside setMonthParams, so it must be set before that call to have an effect. When
     * true, todayInThisMonth is left at its previous value, which starts as Integer.MAX_VALUE.
     */
    private var isFutureSelectable = false

    init {
        initArgs()
        initPaints()
    }

    /**
     * Maps Calendar's Sunday=1 to Saturday=7 numbering onto a Monday-first scale of 1 to 7. For
     * example, Sunday gives 1-1=0, which becomes 7, and Wednesday gives 4-1=3. The result
     * describes day 1 only because setMonthParams moves mCalendar to the first of the month before
     * calling this.
     */
    private fun getStartDayOfWeek(): Int {
        val startDay = mCalendar.get(Calendar.DAY_OF_WEEK) - 1
        return if (startDay == 0) 7 else startDay
    }

    /**
     * The "M" pattern gives the bare month number, for example "3" for March. drawBg paints it
     * large behind the grid.
     */
    private fun getMonthString(): String {
        return DateFormat.format(MONTH_FORMAT, mCalendar.time).toString()
    }

    /**
     * Using the same millis for both ends with FORMAT_NO_MONTH_DAY yields a single
     * locale-formatted month and year with no day.
     */
    private fun getMonthAndYearString(): String {
        val flags = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_NO_MONTH_DAY
        val millis = mCalendar.timeInMillis
        return DateUtils.formatDateRange(context, millis, millis, flags)
    }

    override fun onDraw(canvas: Canvas) {
        drawBg(canvas)
        drawTitle(canvas)
        drawDays(canvas)
    }

    /**
     * Height is every row plus the gaps between rows plus the title. For example, 5 rows of 40px
     * with 4px gaps and a 50px title give 200+16+50=266. The width is taken from the spec as
     * given.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, mRowHeight * mRows + mRowSpace * (mRows - 1) + mTitleHeight)
    }

    /**
     * mWidth feeds both the column positions in drawDays and the hit test in getDayFromLocation.
     */
    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        mWidth = w
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning true for every event keeps the gesture coming to this view, so ACTION_UP
        // arrives after ACTION_DOWN. Only the release selects a day.
        if (event.action == MotionEvent.ACTION_UP) {
            val day = getDayFromLocation(event.x, event.y)
            day?.apply {
                onDayClick(day)
            }
        }
        return true
    }

    private fun drawBg(canvas: Canvas) {
        val bgString = getMonthString()
        val bgBound: Rect = Rect()
        mBgTextPaint.getTextBounds(bgString, 0, bgString.length, bgBound)
        // The baseline sits below the title, with the text bounds centred vertically in the
        // remaining grid area.
        val bgY = mTitleHeight + (measuredHeight - mTitleHeight + bgBound.height()) / 2f
        canvas.drawText(bgString, mWidth / 2f, bgY, mBgTextPaint)
    }

    private fun drawTitle(canvas: Canvas) {
        val titleCenterX = mWidth / 2
        // Centres the text in the title band. ascent is negative, so (height - descent - ascent)/2
        // puts the baseline where the glyphs' middle meets the band's middle.
        val titleCenterY = (((mTitleHeight.toFloat() - mTitleTextPaint.descent())
                - mTitleTextPaint.ascent()) / 2).toInt()
        val monthAndDateStr = getMonthAndYearString()
        // Lowercases the formatted string and then uppercases only its first character.
        var monthAndYearStr = monthAndDateStr.toLowerCase()
        val monthStrBuffer = StringBuilder(monthAndYearStr)
        monthStrBuffer.setCharAt(0, monthStrBuffer[0].toUpperCase())
        monthAndYearStr = monthStrBuffer.toString()
        canvas.drawText(monthAndYearStr, titleCenterX.toFloat(), titleCenterY.toFloat(), mTitleTextPaint)

    }

    private fun drawDays(canvas: Canvas) {
        var day = 1
        var columnOffset = findDayOffset()
        var dayRowCenter = mTitleHeight + mRowHeight / 2f
        // Each of the 7 columns is two of these half-widths, so column n is centred at (1+2n)
        // half-widths. With a width of 700, the half-width is 50, column 0 is centred at 50 and
        // column 3 at 350.
        val dayCellWidth: Float = mWidth / 14f
        val selectedEndDay: Long = mSelectedEndTime.toMillis(true)
        val selectedStartDay: Long = mSelectedStartTime.toMillis(true)

        while (day <= mDays) {

            // Days after todayInThisMonth take the unselectable colour. Selection colours set
            // below override it.
            val dateColor = if (day > todayInThisMonth) mUnselectableDayTextColor else mDayTextColor
            val columnCenterX = (1f + 2 * columnOffset) * dayCellWidth
            val isEndDay: Boolean = mYear == mSelectedEndYear && mMonth == mSelectedEndMonth && day == mSelectedEndDay
            val isStartDay: Boolean = mYear == mSelectedStartYear && mMonth == mSelectedStartMonth && day == mSelectedStartDay
            val isSelected: Boolean = isStartDay || isEndDay
            mTimeForDrawing.set(day, mMonth, mYear)

            val dayTime: Long = mTimeForDrawing.toMillis(true)
            // Strict comparisons leave the endpoints out, so they are drawn only by the endpoint
            // branch. If the end was never set, it stays at epoch 0 and no day falls between.
            val isDaysInSelected: Boolean = dayTime > selectedStartDay && dayTime < selectedEndDay

            val top = dayRowCenter - mRowHeight / 2f
            val bottom = dayRowCenter + mRowHeight / 2f
            mDayTextPaint.setColor(dateColor)

            // The in-range band covers the whole column width, so neighbouring days join into one
            // strip.
            if (isDaysInSelected) {
                mDayBgPaint.setColor(mSelectedDaysBgColor)
                mDayTextPaint.setColor(mSelectedDaysTextColor)
                canvas.drawRect(RectF(columnCenterX - dayCellWidth, top, columnCenterX + dayCellWidth, bottom), mDayBgPaint)
            }

            // An endpoint is a circle plus a half-cell band toward the range. The start day
            // extends to the right, and any other endpoint (the end) extends to the left. When
            // start and end are the same day, only the start branch runs. The light band is drawn
            // before the dark half square, so it hides neither that square nor the circle.
            if (isSelected) {
                mDayBgPaint.setColor(mSelectedDayBgColor)
                mDayTextPaint.setColor(mSelectedDayTextColor)
                canvas.drawCircle(columnCenterX, dayRowCenter, mRowHeight / 2f, mDayBgPaint)

                if (isStartDay) {
                    mDayBgPaint.setColor(mSelectedDaysBgColor)
                    canvas.drawRect(RectF(columnCenterX, top, columnCenterX + dayCellWidth, bottom), mDayBgPaint)
                    mDayBgPaint.setColor(mSelectedDayBgColor)
                    // Fills from the centre to the circle's right edge, which squares off the side
                    // of the circle that faces the range.
                    canvas.drawRect(RectF(columnCenterX, top, columnCenterX + mRowHeight / 2f, bottom), mDayBgPaint)
                } else {
                    mDayBgPaint.setColor(mSelectedDaysBgColor)
                    canvas.drawRect(RectF(columnCenterX - dayCellWidth, top, columnCenterX, bottom), mDayBgPaint)
                    mDayBgPaint.setColor(mSelectedDayBgColor)
                    canvas.drawRect(RectF(columnCenterX - mRowHeight / 2f, top, columnCenterX, bottom), mDayBgPaint)
                }
            }

            // ascent is negative, so subtracting the average of descent and ascent from the row
            // centre centres the digits vertically.
            var yRelativeToDayCenter = (mDayTextPaint.descent() + mDayTextPaint.ascent()) / 2f
            canvas.drawText(day.toString(), columnCenterX, dayRowCenter - yRelativeToDayCenter, mDayTextPaint)

            day++
            columnOffset++
            if (columnOffset == DAYS_IN_WEEK) {
                dayRowCenter += mRowHeight + mRowSpace
                columnOffset = 0
            }
        }
    }

    private fun onDayClick(calendarDay: CalendarDay) {
        mOnDayClickListener?.onDayClick(calendarDay)
    }

    /**
     * Returns null for touches outside the width, on the title, or on a cell that holds no
     * tappable day.
     */
    private fun getDayFromLocation(x: Float, y: Float): CalendarDay? {
        if (x < 0 || x > mWidth) return null
        if (y < mTitleHeight) return null

        val row = (y - mTitleHeight).toInt() / (mRowHeight + mRowSpace)
        // x*7/width gives the 0-based column, and subtracting the offset turns it into a day
        // number within the first row. With offset 2, a tap in column 4 of row 1 gives 4+1-2=3,
        // plus 7, which is day 10.
        val column = (x * 7 / mWidth).toInt() + 1 - findDayOffset()

        var position = column + row * 7;

        if (mMonth <= Calendar.DECEMBER && mMonth >= Calendar.JANUARY) {
            // The upper bound against todayInThisMonth blocks future days. In a future month it is
            // 0, so every tap is rejected.
            if (CalendarUtils.getDaysInMonth(mMonth, mYear) >= position && position >= 1 && position <= todayInThisMonth) {
                return CalendarDay(mYear, mMonth, position)
            }
        }

        return null
    }

    /**
     * Must be called before the view is measured or drawn, because the row count, offset and
     * Calendar state all come from here. Months are zero-based, as checked against
     * Calendar.JANUARY to DECEMBER. Optional keys that are absent or null keep the value from an
     * earlier call.
     */
    fun setMonthParams(params: HashMap<String, Int>) {
        if (!params.containsKey(VIEW_PARAMS_MONTH) || !params.containsKey(VIEW_PARAMS_YEAR)) {
            throw InvalidParameterException("You must specify month and year for this view")
        }
        mYear = params[VIEW_PARAMS_YEAR]!!
        mMonth = params[VIEW_PARAMS_MONTH]!!
        if (params.containsKey(VIEW_PARAMS_START_DAY)) {
            params[VIEW_PARAMS_START_DAY]?.let { mSelectedStartDay = it }
        }
        if (params.containsKey(VIEW_PARAMS_END_DAY)) {
            params[VIEW_PARAMS_END_DAY]?.let { mSelectedEndDay = it }
        }
        if (params.containsKey(VIEW_PARAMS_START_MONTH)) {
            params[VIEW_PARAMS_START_MONTH]?.let { mSelectedStartMonth = it }
        }
        if (params.containsKey(VIEW_PARAMS_END_MONTH)) {
            params[VIEW_PARAMS_END_MONTH]?.let { mSelectedEndMonth = it }
        }
        if (params.containsKey(VIEW_PARAMS_START_YEAR)) {
            params[VIEW_PARAMS_START_YEAR]?.let { mSelectedStartYear = it }
        }
        if (params.containsKey(VIEW_PARAMS_END_YEAR)) {
            params[VIEW_PARAMS_END_YEAR]?.let { mSelectedEndYear = it }
        }
        // Resetting to epoch first means an incomplete day, month and year triple leaves the
        // endpoint at 0 rather than at a stale date.
        mSelectedEndTime.set(0)
        if (mSelectedEndYear != -1 && mSelectedEndMonth != -1 && mSelectedEndDay != -1) {
            mSelectedEndTime.set(mSelectedEndDay, mSelectedEndMonth, mSelectedEndYear)
        }
        mSelectedStartTime.set(0)
        if (mSelectedStartYear != -1 && mSelectedStartMonth != -1 && mSelectedStartDay != -1) {
            mSelectedStartTime.set(mSelectedStartDay, mSelectedStartMonth, mSelectedStartYear)
        }
        // Moving to day 1 must come before getStartDayOfWeek. mDayOfWeekStart in turn must be set
        // before calculateRows, which reads the offset.
        mCalendar.set(Calendar.YEAR, mYear)
        mCalendar.set(Calendar.MONTH, mMonth)
        mCalendar.set(Calendar.DAY_OF_MONTH, 1)
        mDayOfWeekStart = getStartDayOfWeek()

        mRows = calculateRows()
        if (!isFutureSelectable) {
            val isFutureMonth = CalendarUtils.isFutureDay(CalendarDay(mYear, mMonth, 1))
            // Yields 0 for a future month, today's day number for the current month, and
            // Integer.MAX_VALUE for past months, where no day is limited.
            todayInThisMonth = if (isFutureMonth) 0 else {
                val today = Calendar.getInstance()
                if (today.get(Calendar.YEAR) == mYear && today.get(Calendar.MONTH) == mMonth) {
                    today.get(Calendar.DAY_OF_MONTH)
                } else {
                    Integer.MAX_VALUE
                }
            }
        }
    }

    fun setFutureSelectable(selectable: Boolean) {
        isFutureSelectable = selectable
    }

    /**
     * Must run before initPaints, which reads these colours and sizes.
     */
    private fun initArgs() {
        val resources: Resources = context.resources
        mCalendar = Calendar.getInstance()
        mBgTextColor = resources.getCompatColor(R.color.calendar_bg_text_color)
        mDayTextColor = resources.getCompatColor(R.color.calendar_day_text_color)
        mTitleTextColor = resources.getCompatColor(R.color.calendar_title_text_color)
        mSelectedDayBgColor = resources.getCompatColor(R.color.calendar_selected_day_bg_color)
        mSelectedDaysBgColor = resources.getCompatColor(R.color.calendar_selected_days_bg_color)
        mSelectedDayTextColor = resources.getCompatColor(R.color.calendar_selected_day_text_color)
        mSelectedDaysTextColor = resources.getCompatColor(R.color.calendar_selected_days_text_color)
        mUnselectableDayTextColor = resources.getCompatColor(R.color.calendar_unselectable_day_text_color)
        mRowSpace = resources.getDimensionPixelSize(R.dimen.calendar_row_space)
        mRowHeight = resources.getDimensionPixelSize(R.dimen.calendar_row_height)
        mBgTextSize = resources.getDimensionPixelSize(R.dimen.calendar_bg_text_size)
        mTitleHeight = resources.getDimensionPixelSize(R.dimen.calendar_title_height)
        mDayTextSize = resources.getDimensionPixelSize(R.dimen.calendar_day_text_size)
        mTitleTextSize = resources.getDimensionPixelSize(R.dimen.calendar_title_text_size)
    }

    private fun initPaints() {
        mBgTextPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
        mBgTextPaint.setColor(mBgTextColor)
        mBgTextPaint.setTextSize(mBgTextSize.toFloat())
        mBgTextPaint.setTextAlign(Paint.Align.CENTER)

        mTitleTextPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
        mTitleTextPaint.setColor(mTitleTextColor)
        mTitleTextPaint.setTextSize(mTitleTextSize.toFloat())
        mTitleTextPaint.setTextAlign(Paint.Align.CENTER)

        mDayBgPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)

        mDayTextPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
        mDayTextPaint.setTextSize(mDayTextSize.toFloat())
        mDayTextPaint.setTextAlign(Paint.Align.CENTER)
    }

    /**
     * Six rows is the most any month needs: an offset of 6 plus 31 days spans 37 cells.
     */
    fun reset() {
        this.mRows = DEFAULT_ROWS
        this.requestLayout()
    }

    private fun calculateRows(): Int {
        mDays = CalendarUtils.getDaysInMonth(mMonth, mYear)
        val offset = findDayOffset()
        // Ceiling division of cells by 7. For example, offset 6 with 31 days gives 37, so 5+1=6
        // rows, and offset 0 with 28 days gives exactly 4.
        val result = ((offset + mDays) / 7) + if (((offset + mDays) % 7 > 0)) 1 else 0
        return result
    }

    /**
     * 0 means the month starts in the Monday column, and 6 means the Sunday column.
     */
    private fun findDayOffset(): Int {
        return mDayOfWeekStart - 1
    }

    fun setOnDayClickListener(onDayClickListener: OnDayClickListener) {
        mOnDayClickListener = onDayClickListener
    }

    /**
     * Fired only for days that getDayFromLocation accepts, so future days never reach it unless
     * future selection is on.
     */
    interface OnDayClickListener {
        fun onDayClick(calendarDay: CalendarDay)
    }

    companion object {

        private const val DAYS_IN_WEEK = 7
        private const val MONTH_FORMAT = "M"
        /**
         * The row count set by reset, which is the largest any month needs.
         */
        private const val DEFAULT_ROWS = 6

        /**
         * Keys that setMonthParams reads. Month and year are required, and the six range keys are
         * optional.
         */
        const val VIEW_PARAMS_MONTH = "month"
        const val VIEW_PARAMS_YEAR = "year"
        const val VIEW_PARAMS_START_DAY = "start_day"
        const val VIEW_PARAMS_END_DAY = "end_day"
        const val VIEW_PARAMS_START_YEAR = "start_year"
        const val VIEW_PARAMS_END_YEAR = "end_year"
        const val VIEW_PARAMS_START_MONTH = "start_month"
        const val VIEW_PARAMS_END_MONTH = "end_month"
    }
}
