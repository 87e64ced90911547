/*
 * Shows dated entries as a vertical timeline in a two-column staggered grid. The view installs its
 * own layout manager, item decoration and item animator, and the nested Adapter flattens sorted
 * Items into one list of entries, day headers, year heads and a single trailing footer. The
 * decoration reads each child's view type and Item back from that Adapter to set offsets, draw the
 * line and ring indicators in the left header column, and paint date and year labels over the
 * children. The Adapter also watches scrolling to reveal the footer and to switch a shared top
 * margin, a banner animation and a separator line, each only once its setter has supplied it.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvivex.eclass.libexam.bannerdynamiceffect.BannerAnimation
import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.studytask.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Callers only supply an Adapter subclass; the decoration casts parent.adapter to the nested
 * Adapter, so any other adapter type does not fit this view.
 */
class TimeLineRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    init {
        // Two spans, vertical; headers, year heads and the footer request full span, so only entry
        // views share a row.
        layoutManager = StaggeredGridLayoutManager(
            CROSS_AXIS_COUNT,
            StaggeredGridLayoutManager.VERTICAL
        )
        addItemDecoration(TimeLineItemDecoration())
        // Every animate call reports its holder finished at once and returns false, so adds,
        // removes, moves and changes show up in their final state with no animation.
        itemAnimator = object : SimpleItemAnimator() {
            override fun runPendingAnimations() {

            }
            override fun isRunning(): Boolean {
                return false
            }

            override fun endAnimation(item: ViewHolder) {
            }

            override fun endAnimations() {
            }

            override fun animateRemove(holder: ViewHolder): Boolean {
                dispatchRemoveFinished(holder)
                return false
            }

            override fun animateAdd(holder: ViewHolder): Boolean {
                dispatchAddFinished(holder)
                return false
            }

            override fun animateMove(holder: ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
                dispatchMoveFinished(holder)
                return false
            }

            override fun animateChange(oldHolder: ViewHolder, newHolder: ViewHolder, fromLeft: Int, fromTop: Int, toLeft: Int, toTop: Int): Boolean {
                // A change involves two holders, and each must be dispatched; the old one with
                // true and the new one with false, matching the oldItem flag.
                dispatchChangeFinished(oldHolder, true)
                dispatchChangeFinished(newHolder, false)
                return false
            }
        }
    }

    /**
     * Drawing is split by layer: onDraw paints the line and the indicators beneath the children,
     * and onDrawOver paints labels and background patches above them. Those patches hide the line
     * under year heads and a shown footer.
     */
    private inner class TimeLineItemDecoration : ItemDecoration() {
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val yearPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        /**
         * Every size is read once, in pixels, when the decoration is built; later resource changes
         * are not seen until a new view is created.
         */
        private val dividerSize = resources.getDimensionPixelSize(R.dimen.divider_size)
        private val headerWidth = resources.getDimensionPixelSize(R.dimen.time_line_header_width)
        private val verticalGap = resources.getDimensionPixelSize(R.dimen.time_line_vertical_gap)
        private val horizontalGap = resources.getDimensionPixelSize(R.dimen.time_line_horizontal_gap)
        private val indicatorSize = resources.getDimensionPixelSize(R.dimen.time_line_indicator_size)
        private val indicatorBigSize = resources.getDimensionPixelSize(R.dimen.time_line_indicator_big_size)
        private val indicatorStrokeSize = resources.getDimensionPixelSize(R.dimen.time_line_indicator_stroke_size)
        private val yearTopGap = resources.getDimensionPixelSize(R.dimen.time_line_year_head_top_gap)
        private val yearBottomGap = resources.getDimensionPixelSize(R.dimen.time_line_year_head_bottom_gap)
        private val primaryColor = ResourcesCompat.getColor(resources, R.color.primary, null)
        /**
         * Stored as positive values, the negated font ascent, so they can be added to a view's top
         * to get a text baseline.
         */
        private val textAscent: Float
        private val yearAscent: Float

        init {
            linePaint.color = ResourcesCompat.getColor(resources, R.color.divider, null)
            textPaint.color = ResourcesCompat.getColor(resources, R.color.textPrimary, null)
            textPaint.textSize = resources.getDimension(R.dimen.text_medium)
            yearPaint.color = ResourcesCompat.getColor(resources, R.color.textPrimary, null)
            yearPaint.textSize = resources.getDimension(R.dimen.text_huge)
            backgroundPaint.color = ResourcesCompat.getColor(resources, R.color.background, null)
            textAscent = -textPaint.fontMetrics.ascent
            yearAscent = -yearPaint.fontMetrics.ascent
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // The left padding reserves the header column (labels) plus one big indicator width
            // (line and dots). It is compared first so that setPadding, which asks for layout
            // again, is only called when the value actually differs.
            val paddingStart = headerWidth + indicatorBigSize
            if (parent.paddingStart != paddingStart) {
                parent.setPadding(paddingStart, parent.paddingTop, parent.paddingRight, parent.paddingBottom)
            }

            val position = parent.getChildAdapterPosition(view)
            val adapter = parent.adapter

            // Offsets are chosen by view type; headers get none, since their 1x1 view only marks
            // where drawLabels places the date text.
            if (adapter != null && adapter.getItemViewType(position) == Adapter.VIEW_TYPE_ITEM) {
                adapter as Adapter<*>
                // Highlighted entries use the big indicator. Example: textAscent 30 and indicator
                // 20 give top offset (30 - 20) / 2 = 5.
                val height = if (adapter.getItem(position).isHighlighted) indicatorBigSize else indicatorSize
                outRect.top = ((textAscent - height) / 2).toInt()
                outRect.left = horizontalGap
                outRect.bottom = verticalGap
            } else if (adapter?.getItemViewType(position) == Adapter.VIEW_TYPE_YEAR_HEAD) {
                outRect.top = yearTopGap
                // Reserves room below the year head for year text whose baseline sits yearAscent
                // below the view's top, plus the bottom gap.
                outRect.bottom = (yearAscent + yearBottomGap).toInt()
            } else if (adapter?.getItemViewType(position) == Adapter.VIEW_TYPE_FOOTER) {
                // A negative left inset pulls the footer back across the header column, so it
                // spans the full width despite the parent padding.
                outRect.left = -headerWidth
            }
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            drawTimeLine(c, parent)
            drawIndicators(c, parent)
        }

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            drawLabels(c, parent)
        }

        private fun drawTimeLine(c: Canvas, parent: RecyclerView) {
            // Only the first attached child is checked. When adapter position 0 is on screen, the
            // line starts half a text ascent down instead of at the top padding.
            val firstChildPosition = parent.getChildAdapterPosition(parent.getChildAt(0))
            // 如果可见的第一项是第一项的话，则线条在圆点中开始绘制。
            val lineTop = (if (firstChildPosition == 0) textAscent / 2 else 0F).toFloat() + parent.paddingTop
            val lineBottom = (parent.height - parent.paddingBottom).toFloat()
            // The line's x is the centre of the indicator column, the same cx used in
            // drawIndicators, so dots sit on the line.
            val x = indicatorBigSize / 2F + headerWidth
            c.drawLine(x, lineTop, x + dividerSize, lineBottom, linePaint)

        }

        private fun drawIndicators(c: Canvas, parent: RecyclerView) {
            // Walks attached children only; positions come from getChildAdapterPosition and so
            // follow adapter order, not screen order.
            val count = parent.childCount
            var i = 0
            while (i < count) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                val adapter = parent.adapter
                // Only entry views get a dot; footer, day header and year head children are passed
                // over one at a time.
                if (adapter?.getItemViewType(position) == Adapter.VIEW_TYPE_FOOTER || adapter?.getItemViewType(position) == Adapter.VIEW_TYPE_HEADER || adapter?.getItemViewType(position) == Adapter.VIEW_TYPE_YEAR_HEAD) {
                    i++
                    continue
                }
                adapter as Adapter<*>
                val item = adapter.getItem(position)
                val radius = (if (item.isHighlighted) indicatorBigSize else indicatorSize) / 2F
                // Centres the dot on the entry's first text line, using the gap between ascent and
                // descent from the current text paint.
                val offsetY = (textAscent - textPaint.fontMetrics.descent) / 2F
                val cx = indicatorBigSize / 2F + headerWidth
                val cy = child.top + offsetY
                circlePaint.color = primaryColor
                // A filled circle in the primary colour, then a white one smaller by the stroke
                // size, leaves a ring. Example: radius 10 and stroke 2 leave a 2-pixel ring around
                // a white disc of radius 8.
                c.drawCircle(cx, cy, radius, circlePaint)
                circlePaint.color = Color.WHITE
                c.drawCircle(cx, cy, radius - indicatorStrokeSize, circlePaint)
                // 绘制圆点后跳过其后的一项
                i += 2
            }
        }

        private fun drawLabels(c: Canvas, parent: RecyclerView) {
            val count = parent.childCount
            (parent.adapter as Adapter<*>).also {
                for (index in 0 until count) {
                    val child = parent.getChildAt(index)
                    val position = parent.getChildAdapterPosition(child)
                    if (it.getItemViewType(position) == Adapter.VIEW_TYPE_HEADER) {
                        val time = it.getItem(position).dateText
                        val x = 0F
                        // Date labels start at x = 0, inside the padded header column, with the
                        // baseline one text ascent below the 1x1 header view's top.
                        val y = child.top + textAscent
                        c.drawText(time, x, y, textPaint)
                    }
                    else if (it.getItemViewType(position) == Adapter.VIEW_TYPE_YEAR_HEAD) {
                        val y = child.top + yearAscent
                        // 绘制年字周围的背景色，以擦掉部分线
                        c.drawRect((headerWidth).toFloat(), (child.top - verticalGap - yearTopGap).toFloat(), (headerWidth + indicatorBigSize).toFloat(), y + yearBottomGap + indicatorSize / 2 - indicatorStrokeSize, backgroundPaint)

                        // The year from the head Item gets the localized year string appended.
                        val yearStr = it.getItem(position).yearText + resources.getString(R.string.year)
                        c.drawText(yearStr, 0f, y, yearPaint)
                    }
                    else if (it.getItemViewType(position) == Adapter.VIEW_TYPE_FOOTER) {
                        // 用背景色覆盖页脚处的时间线
                        if (child.measuredHeight > 1) {
                            // A hidden footer is bound with height 1, so the line is only masked
                            // once the scroll listener has shown the footer at wrap-content
                            // height.
                            c.drawRect((headerWidth).toFloat(), child.top.toFloat(), (headerWidth + indicatorBigSize).toFloat(), child.bottom.toFloat(), backgroundPaint)
                        }
                    }
                }
            }
        }
    }

    abstract class Adapter<VH : ViewHolder>(val context: Context) : RecyclerView.Adapter<VH>() {
        /**
         * Returned by getItem for any position at or beyond the stored list, which is how the one
         * extra position from getItemCount becomes the footer.
         */
        private val placeholderItem = Item(0).apply { isFooter = true }

        private val footerContainer = RelativeLayout(context)
        private val items: MutableList<Item> = mutableListOf()
        private var initialized = true
        /**
         * One shared params object is mutated and reassigned to frameLayout on each scroll event,
         * so its top margin always shows the latest of the two states.
         */
        val marginParams =  SmartRefreshLayout.LayoutParams(SmartRefreshLayout.LayoutParams.MATCH_PARENT, SmartRefreshLayout.LayoutParams.MATCH_PARENT)
        val minMargin = 21.33F
        val maxMargin = 42.67F
        private var footerVisible = false
        private var bannerAnimation: BannerAnimation? = null
        private var scrollOffset = 0
        private var separateLine: View? = null
        private var frameLayout: FrameLayout? = null
        fun dpToPx(context: Context, dp: Float): Int {
            // Adding 0.5 rounds to the nearest pixel. Example: 21.33 dp at density 2 gives 42.66 +
            // 0.5 = 43.16, so 43.
            return (dp * context.resources.displayMetrics.density + 0.5F).toInt()
        }

        fun setBannerAnimation(bannerAnimation: BannerAnimation) {
            this.bannerAnimation = bannerAnimation
        }

        fun setSeparateLine(separateLine: View) {
            this.separateLine = separateLine
        }

        fun setFrameLayout(frameLayout: FrameLayout) {
            this.frameLayout = frameLayout
        }

        /**
         * With addAtBeginning false the list is replaced; with true the batch is appended after
         * the stored entries. The caller must notify the adapter afterwards, since nothing here
         * does.
         */
        fun addItems(timeLineItems: List<Item>, addAtBeginning: Boolean) {
            if (!addAtBeginning) {
                items.clear()
            }

            // Grouping carries on from the last stored entry, so an appended batch that starts on
            // the same day adds no second header for that day.
            var lastYear: String? = if (items.isEmpty()) null else items[items.size - 1].yearText
            var lastDayStart = if (items.isEmpty()) -1L else items[items.size - 1].dayStart
            // 对数据进行清洗和确立mode
            for (element in timeLineItems.sortedByDescending { it.timestamp }) {
                // Only the first entry of an emptied list is highlighted here; later highlights
                // come only from year changes.
                if (items.size == 0 && lastDayStart == -1L) {
                    element.isHighlighted = true
                }
                val year = element.yearText
                val dayStart = element.dayStart
                // Example on an empty list: two entries on one day and one on a day in the
                // previous year yield header, entry (highlighted), entry, year head, header, entry
                // (highlighted).
                if (dayStart != lastDayStart) {
                    // lastYear starts from the last stored entry, so a year head is also inserted
                    // before a batch's first day when its year differs from the stored one.
                    if (lastYear != null && year != lastYear) {
                        val tempItem1 = Item(dayStart)
                        tempItem1.apply {
                            isShowYearLabel = true
                        }
                        items.add(tempItem1)
                        element.isHighlighted = true
                    }
                    // Both marker items take the day's start as their timestamp, so their dateText
                    // and yearText describe that day.
                    val tempItem2 = Item(dayStart)
                    tempItem2.apply {
                        isShowTimeLabel = true
                    }
                    items.add(tempItem2)
                }
                items.add(element)
                lastYear = year
                lastDayStart = dayStart
            }
        }

        fun getItem(position: Int) = if (position >= items.size) placeholderItem else items[position]
        /**
         * The extra position always holds the footer, so even an empty timeline has one child.
         */
        override fun getItemCount() = items.size + 1

        override fun getItemViewType(position: Int): Int {
            // Checked in this order; an Item carrying more than one flag takes the first type that
            // matches.
            return when {
                getItem(position).isFooter -> VIEW_TYPE_FOOTER
                getItem(position).isShowTimeLabel -> VIEW_TYPE_HEADER
                getItem(position).isShowYearLabel -> VIEW_TYPE_YEAR_HEAD
                else -> VIEW_TYPE_ITEM
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            when (viewType) {
                // Day headers are 1x1 empty views; their visible text is drawn by the decoration
                // at the view's position.
                VIEW_TYPE_HEADER -> return object : ViewHolder(View(context)) {
                    init {
                        itemView.layoutParams = StaggeredGridLayoutManager.LayoutParams(1, 1).apply {
                            isFullSpan = true
                        }
                    }
                } as VH
                // Every footer holder wraps the single footerContainer, so setFooterView and
                // visibility changes reach the footer on screen.
                VIEW_TYPE_FOOTER -> return object : ViewHolder(footerContainer) {
                    init {
                        itemView.layoutParams = StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT).apply {
                            isFullSpan = true
                        }
                    }
                } as VH
                VIEW_TYPE_YEAR_HEAD -> return object : ViewHolder(RelativeLayout(context)) {
                    init {
                        itemView.layoutParams = StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT).apply {
                            isFullSpan = true
                        }
                    }
                } as VH
                else -> return createItemViewHolder(parent)
            }
        }

        /**
         * Only entries reach bindItem. Binding the footer resets it to hidden with a 1-pixel
         * height, which undoes any earlier reveal each time it is rebound.
         */
        override fun onBindViewHolder(holder: VH, position: Int) {
            if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                bindItem(holder, position)
            } else if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
                footerContainer.visibility = View.GONE
                footerContainer.layoutParams.height = 1
            }
        }

        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            // The listener is registered per attached RecyclerView and removed when the adapter is
            // detached, so it never outlives the attachment.
            recyclerView.addOnScrollListener(scrollListener)
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            recyclerView.removeOnScrollListener(scrollListener)
        }

        private val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When scrolling stops, the footer is shown only if setFooterVisible(true) was
                // called and not every position fits on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager!!
                    if (getVisibleSpan(layoutManager) < itemCount - 1) {
                        if (footerVisible) {
                            footerContainer.visibility = View.VISIBLE
                            footerContainer.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Accumulates vertical scroll distance; dy is positive when content moves up.
                scrollOffset += dy
                // Scrolling down narrows the top margin, starts the banner animation and shows the
                // separator line.
                if (dy > 0) {
                    marginParams.apply {
                        setMargins(0, dpToPx(context, minMargin), 0, 0)
                    }
                    frameLayout?.layoutParams = marginParams
                    bannerAnimation?.start()
                    separateLine?.visibility = View.VISIBLE
                }
                // At the very top the wide margin returns, the banner stops and the separator
                // hides; in one event this runs after the dy check, so its state wins.
                if (!recyclerView.canScrollVertically(-1)) {
                    marginParams.apply {
                        setMargins(0, dpToPx(context, maxMargin), 0, 0)
                    }
                    frameLayout?.layoutParams = marginParams
                    bannerAnimation?.stop()
                    separateLine?.visibility = View.GONE
                }
            }
        }

        /**
         * The gap between the last and first visible positions across all spans. If either lookup
         * fails (-1), it returns itemCount - 1, which makes the footer check false.
         */
        private fun getVisibleSpan(manager: RecyclerView.LayoutManager) = getLastVisiblePosition(manager).let { lastPos ->
            getFirstVisiblePosition(manager).let { firstPos ->
                if (lastPos == -1 || firstPos == -1) itemCount - 1 else lastPos - firstPos
            }
        }

        private fun getLastVisiblePosition(manager: RecyclerView.LayoutManager) = when (manager) {
            is StaggeredGridLayoutManager -> {
                // The array has one last-visible position per span, and the largest is taken; the
                // first-visible lookup below takes the smallest instead.
                val pos = manager.findLastVisibleItemPositions(null)
                var maxValue = pos[0]
                pos.forEach { if (it > maxValue) maxValue = it }
                maxValue
            }
            else -> -1
        }

        private fun getFirstVisiblePosition(manager: RecyclerView.LayoutManager) = when (manager) {
            is StaggeredGridLayoutManager -> {
                val pos = manager.findFirstVisibleItemPositions(null)
                var minValue = pos[0]
                pos.forEach { if (it < minValue) minValue = it }
                minValue
            }
            else -> -1
        }

        /**
         * Any previous footer content is removed first, so the container holds at most one view;
         * null leaves it empty.
         */
        fun setFooterView(v: View?) {
            footerContainer.removeAllViews()
            v?.let { footerContainer.addView(v, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)) }
        }

        fun setFooterVisible(visible: Boolean) {
            footerVisible = visible
        }

        /**
         * Called only for VIEW_TYPE_ITEM positions; position indexes the flattened list, so
         * getItem(position) returns the entry.
         */
        abstract fun bindItem(holder: VH, position: Int)
        abstract fun createItemViewHolder(parent: ViewGroup): VH

        companion object {
            const val VIEW_TYPE_ITEM = 0
            const val VIEW_TYPE_HEADER = 1
            const val VIEW_TYPE_FOOTER = 2
            const val VIEW_TYPE_YEAR_HEAD = 3
        }
    }

    /**
     * Timestamps are in milliseconds. Derived texts and dayStart are fixed at construction using
     * the default time zone and locale, so an item keeps its "today" label after midnight.
     */
    open class Item(val timestamp: Long) {
        val timeText = timeFormat.format(Date(timestamp))
        val dateText: String
        val yearText = yearFormat.format(Date(timestamp))
        var isHighlighted = false

        var isShowTimeLabel = false
        var isFooter = false
        var isShowYearLabel = false

        // 当天零点的时间戳，用于按天分组
        val dayStart = computeDayStart(Date(timestamp))

        init {
            // Dates in the current week get a relative day word or a weekday name; older dates use
            // the month-day pattern.
            dateText = let {
                val date = Date(timestamp)
                if (isSameWeek(date)) formatDay(date) else dateFormat.format(date)
            }
        }

        companion object {
            @SuppressLint("ConstantLocale")
            private val dateFormat = SimpleDateFormat("MM-dd", Locale.getDefault())
            @SuppressLint("ConstantLocale")
            private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            @SuppressLint("ConstantLocale")
            private val yearFormat = SimpleDateFormat("yyyy", Locale.getDefault())
            private fun formatDay(date: Date): String {
                return Calendar.getInstance().let {
                    it.time = Date()
                    val currentYear = it.get(Calendar.YEAR)
                    val currentDay = it.get(Calendar.DAY_OF_YEAR)
                    it.time = date
                    val year = it.get(Calendar.YEAR)
                    val day = it.get(Calendar.DAY_OF_YEAR)
                    // An entry from another calendar year gets -1, so it never reads as today or
                    // yesterday and falls through to a weekday name.
                    val offset = if (year != currentYear) -1 else currentDay - day
                    val resources = InitContentProvider.getAppContext().resources
                    when (offset) {
                        0 -> resources.getString(R.string.today)
                        1 -> resources.getString(R.string.yesterday)
                        else -> {
                            val weeks = resources.getStringArray(R.array.week)
                            it.time = date
                            // DAY_OF_WEEK counts from Sunday as 1, so subtracting one gives a
                            // 0-based index into the week string array, Sunday first.
                            val week = it.get(Calendar.DAY_OF_WEEK) - 1
                            if (week >= 0) weeks[week] else ""
                        }
                    }
                }
            }

            /**
             * YEAR and WEEK_OF_YEAR are compared, using the default locale's first day of the week.
             */
            private fun isSameWeek(date: Date): Boolean {
                // The same Calendar is read for the current time first and then set to the date,
                // so the current values must be taken before the overwrite.
                val now = Calendar.getInstance()
                val currentYear = now.get(Calendar.YEAR)
                val currentWeek = now.get(Calendar.WEEK_OF_YEAR)
                now.time = date
                val year = now.get(Calendar.YEAR)
                val week = now.get(Calendar.WEEK_OF_YEAR)
                return week == currentWeek && year == currentYear
            }

            private fun computeDayStart(date: Date): Long {
                val calendar = Calendar.getInstance()
                calendar.time = date
                // Uses the default time zone. Example: 13:45:10.250 on some day becomes
                // 00:00:00.250; the division and multiplication by 1000 then drop the 250 ms,
                // leaving exact midnight.
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                return calendar.timeInMillis / 1000 * 1000
            }
        }
    }

    companion object {
        /**
         * Used as the span count of the staggered grid in this view's init.
         */
        const val CROSS_AXIS_COUNT = 2
    }
}
