/*
 * Shows time-stamped entries as a two-column vertical time line. Entries are grouped by day under
 * date headings, a year heading marks each change of year, and a footer appears only after
 * scrolling. Item turns a millisecond timestamp into display strings and a midnight key. Adapter
 * sorts each batch newest first, inserts header and year-header Items between the entries, and
 * adds one footer position past the end. TimeLineItemDecoration reads those flags through the
 * adapter to reserve space, draw the line and ring indicators under the children, and draw header
 * text over them, while the adapter's scroll listener drives a banner, a spacing FrameLayout and a
 * separator view handed in by callers.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.base.widget.bannerdynamiceffect.BannerAnimation

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Installs its own layout manager, decoration and animator in init. The decoration casts
 * parent.adapter to TimeLineRecyclerView.Adapter, so any adapter set on this view must be of that
 * type.
 */
class TimeLineRecyclerView : RecyclerView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
            context, attrs, defStyle)

    init {
        layoutManager = StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL)
        addItemDecoration(TimeLineItemDecoration())
        // Change animations are off, so notifyItemChanged rebinds the holder in place without a
        // cross-fade.
        itemAnimator = object : DefaultItemAnimator() {
            init {
                supportsChangeAnimations = false
            }
        }
    }

    /**
     * Holds one timestamp in milliseconds. Every label and the day key are computed once at
     * construction, using the default time zone and locale, so they do not update when the day
     * rolls over.
     */
    open class Item(val timestamp: Long) {

        companion object {
            @SuppressLint("ConstantLocale")
            private val sDateFormat = SimpleDateFormat("MM-dd", Locale.getDefault())

            @SuppressLint("ConstantLocale")
            private val sTimeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

            @SuppressLint("ConstantLocale")
            private val sYearFormat = SimpleDateFormat("yyyy", Locale.getDefault())

            /**
             * Week numbers come from the default Calendar, so the first day of the week follows
             * the device locale.
             */
            private fun isInThisWeek(date: Date): Boolean {
                val calendar = Calendar.getInstance()
                val week = calendar.get(Calendar.WEEK_OF_YEAR)
                val now = calendar.timeInMillis
                calendar.time = date
                // the same week number recurs every year, so the date must also lie within a week of now
                return calendar.get(Calendar.WEEK_OF_YEAR) == week &&
                        Math.abs(now - date.time) < 7 * 24 * 60 * 60 * 1000L
            }

            /**
             * Returns local midnight of the date's day. Seconds are zeroed but milliseconds are
             * not, so the division drops the leftover milliseconds. Example: 14:30:25.678 becomes
             * 00:00:00.678, then 00:00:00.000. Entries of the same day share this value, which is
             * how the adapter detects a day change.
             */
            private fun getZeroTimestamp(date: Date): Long {
                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 0)
                calendar.set(Calendar.SECOND, 0)
                return calendar.timeInMillis / 1000 * 1000
            }

            /**
             * Labels a date by its day distance from now: gap 0 gives the today string, 1 gives
             * the yesterday string, and anything else gives the weekday name. A date in another
             * calendar year gets gap -1, so the last day of the previous year, seen on the first
             * day of a new year, gets a weekday name.
             */
            private fun getWeekDay(date: Date): String {
                val calendar = Calendar.getInstance()
                calendar.time = Date()
                val thisYear = calendar.get(Calendar.YEAR)
                val thisDay = calendar.get(Calendar.DAY_OF_YEAR)
                calendar.time = date
                val dateYear = calendar.get(Calendar.YEAR)
                val dateDay = calendar.get(Calendar.DAY_OF_YEAR)
                val gap = if (dateYear != thisYear) -1 else (thisDay - dateDay)
                val resources = StudentApplication.application.resources
                return when (gap) {
                    0 -> resources.getString(R.string.today)
                    1 -> resources.getString(R.string.yesterday)
                    else -> {
                        val weekDays = resources.getStringArray(R.array.week)
                        calendar.time = date
                        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so R.array.week is
                        // read from index 0 for Sunday and needs seven entries.
                        val index = calendar.get(Calendar.DAY_OF_WEEK) - 1
                        if (index >= 0) weekDays[index] else ""
                    }
                }
            }
        }

        /**
         * Twenty-four-hour clock time of the entry.
         */
        val time = sTimeFormat.format(timestamp)!!

        /**
         * Four-digit year string; addItems compares these strings to decide where a year header
         * goes.
         */
        val year = sYearFormat.format(timestamp)!!

        /**
         * Set by the adapter for the first entry of a fresh list and for the first entry after a
         * year header. The decoration then uses indicatorBigSize instead of indicatorSize for this
         * entry's offset and circle.
         */
        var isBigIndicator = false

        /**
         * Weekday-style label for entries in the current week; otherwise the MM-dd text.
         */
        val date: String
        val zeroTimestamp: Long
        /**
         * Items the adapter creates have at most one of these three flags set, and caller entries
         * have none. getItemViewType checks footer, then header, then year header.
         */
        var isHeaderItem = false
        var isYearHeaderItem = false
        var isFooterItem = false

        init {
            val date = Date(timestamp)
            // Header Items are built from the day's midnight, so their label is evaluated for
            // midnight rather than for the entry's own time.
            this.date = if (isInThisWeek(date)) getWeekDay(date) else sDateFormat.format(date)!!
            zeroTimestamp = getZeroTimestamp(date)
        }
    }

    /**
     * Owns the flat list the grid shows: entries interleaved with day and year header Items, plus
     * one footer position that is not stored in items. Subclasses create and bind only
     * VIEW_TYPE_ITEM holders. Positions passed to onBindItemViewHolder index items with the
     * headers included.
     */
    abstract class Adapter<VH : ViewHolder>(val context: Context) : RecyclerView.Adapter<VH>() {

        /**
         * Off by default; while it is off, the scroll listener never reveals the footer.
         */
        private var footerViewEnabled = false

        /**
         * Changed directly by addItems and setItem, which call no notify method, so callers must
         * notify the adapter after changing it.
         */
        val items = mutableListOf<Item>()

        private var separateLine: View? = null

        private var frameLayoutTimeline: FrameLayout? = null

        private var bannerAnimation: BannerAnimation? = null

        private var translationY: Int = 0

        /**
         * One shared LayoutParams object; onScrolled changes its margins and assigns it again to
         * frameLayoutTimeline.
         */
        val lp = SmartRefreshLayout.LayoutParams(SmartRefreshLayout.LayoutParams.MATCH_PARENT, SmartRefreshLayout.LayoutParams.MATCH_PARENT)

        fun setBannerAnimation(bannerAnimation: BannerAnimation) {
            this.bannerAnimation = bannerAnimation
        }

        fun setSeparateLine(separateLine: View) {
            this.separateLine = separateLine
        }

        fun setFrameLayout(frameLayout: FrameLayout) {
            this.frameLayoutTimeline = frameLayout
        }

        /**
         * Appends a batch, or replaces everything when isLoadMore is false. Only the incoming
         * batch is sorted newest first; it is not merged with stored items, and duplicates are
         * kept. Example on an empty list, with a1 and a2 on day D1 and b1 on day D2 of year Y, and
         * c1 on day D3 of year Y-1: header D1, a1 (big), a2, header D2, b1, year header, header
         * D3, c1 (big). That is eight stored Items and nine positions with the footer.
         */
        fun addItems(timeLineItems: List<Item>, isLoadMore: Boolean) {
            if (!isLoadMore) {
                items.clear()
            }
            val comparator = compareByDescending<Item> { it.timestamp }
            // Starts from the last stored item, so a year change at the seam between the old list
            // and a load-more batch also adds a year header.
            var lastYear: String? = if (items.isEmpty()) null else items[items.size - 1].year
            // zeroTimestamp is always a multiple of 1000, so -1 never equals it and the first
            // entry of a fresh list always opens a day header.
            var lastZeroTimestamp = if (items.isEmpty()) -1L else items[items.size - 1].zeroTimestamp
            timeLineItems.sortedWith(comparator).forEach {
                // True only for the first entry of a list that was empty when the call began.
                if (items.size == 0 && lastZeroTimestamp == -1L) {
                    it.isBigIndicator = true
                }
                val year = it.year
                val zeroTimestamp = it.zeroTimestamp
                // A new day always gets a header. A year header comes before it only when a
                // previous year is known, so the very first day never gets one.
                if (zeroTimestamp != lastZeroTimestamp) {
                    if (lastYear != null && year != lastYear) {
                        items.add(Item(zeroTimestamp).apply { isYearHeaderItem = true })
                        it.isBigIndicator = true
                    }
                    items.add(Item(zeroTimestamp).apply { isHeaderItem = true })
                }
                items.add(it)
                lastZeroTimestamp = zeroTimestamp
                lastYear = year
            }
        }

        /**
         * Replaces by position in items, headers included. The new Item's flags decide its view
         * type, and nothing recomputes the headers around it.
         */
        fun setItem(position: Int, timeLineItem: Item) {
            items[position] = timeLineItem
        }

        /**
         * Its timestamp of 0 only fills the label fields; isFooterItem is what counts. getItem
         * returns this one instance for every position past the stored items.
         */
        private val footerItem = Item(0).apply {
            isFooterItem = true
        }

        fun getItem(position: Int) = if (position >= items.size) footerItem else items[position]

        /**
         * Always one more than items, so even an empty list has the footer position.
         */
        override fun getItemCount() = items.size + 1

        override fun getItemViewType(position: Int) = when {
            getItem(position).isFooterItem -> VIEW_TYPE_FOOTER
            getItem(position).isHeaderItem -> VIEW_TYPE_HEADER
            getItem(position).isYearHeaderItem -> VIEW_TYPE_YEAR_HEADER
            else -> VIEW_TYPE_ITEM
        }

        /**
         * Day headers are empty 1x1 views spanning both columns, and their text is painted by the
         * decoration. Year headers are empty full-span layouts whose space comes from the
         * decoration's offsets. The footer reuses the single footerViewContainer, and a View can
         * have only one parent.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
            VIEW_TYPE_HEADER -> object : ViewHolder(View(context)) {
                init {
                    itemView.layoutParams = StaggeredGridLayoutManager.LayoutParams(1, 1).apply {
                        isFullSpan = true
                    }
                }
            } as VH
            VIEW_TYPE_FOOTER -> object : ViewHolder(footerViewContainer) {
                init {
                    itemView.layoutParams = StaggeredGridLayoutManager.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        isFullSpan = true
                    }
                }
            } as VH
            VIEW_TYPE_YEAR_HEADER -> object : ViewHolder(RelativeLayout(context)) {
                init {
                    itemView.layoutParams = StaggeredGridLayoutManager.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        isFullSpan = true
                    }
                }
            } as VH
            else -> onCreateItemViewHolder(parent)
        }

        /**
         * Called for entries only; they take one column because no full-span params are set for
         * them here.
         */
        abstract fun onCreateItemViewHolder(parent: ViewGroup): VH

        /**
         * Header holders need no binding. Each footer bind collapses the footer to GONE with
         * height 1. The scroll listener expands it again when scrolling stops, and drawHeader
         * treats a measured height of 1 as hidden.
         */
        override fun onBindViewHolder(holder: VH, position: Int) {
            if (getItemViewType(position) == VIEW_TYPE_ITEM) {
                onBindItemViewHolder(holder, position)
            } else if (getItemViewType(position) == VIEW_TYPE_FOOTER) {
                footerViewContainer.visibility = View.GONE
                with(footerViewContainer.layoutParams) {
                    height = 1
                }
            }
        }

        abstract fun onBindItemViewHolder(holder: VH, position: Int)

        /**
         * The scroll listener is added to each RecyclerView this adapter attaches to and removed
         * again on detach.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            recyclerView.addOnScrollListener(onScrollListener)
        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            recyclerView.removeOnScrollListener(onScrollListener)
        }

        /**
         * Top margins in dp, converted by dip2px each time onScrolled applies them: the smaller
         * one while scrolling down, the larger one at the top.
         */
        val shrinkFrameLayoutMarginTop = 21.33f

        val blowFrameLayoutMarginTop = 42.67f

        private var canScroll = true

        private val onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // On idle, the footer is revealed only when it is enabled and the completely
                // visible span is below itemCount - 1. Example: with 9 positions, first completely
                // visible 0 and last 5, 5 < 8, so the footer becomes visible with wrap-content
                // height.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager!!
                    if (getCompletelyVisibleItemCount(layoutManager) >= itemCount - 1 || !footerViewEnabled) {
                        return
                    }
                    footerViewContainer.visibility = View.VISIBLE
                    if (footerViewContainer.layoutParams != null) {
                        footerViewContainer.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    }

                }
            }

            // Any downward scroll shrinks the banner, applies the smaller margin and shows the
            // separator. When the list can no longer scroll up, it applies the larger margin,
            // blows the banner up and hides the separator. RecyclerView also calls this with dy 0
            // after a layout, so the top-state branch can run without any scrolling.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                translationY += dy
                if (dy > 0) {
                    lp.setMargins(0, dip2px(context, shrinkFrameLayoutMarginTop), 0, 0)
                    frameLayoutTimeline?.layoutParams = lp
                    bannerAnimation?.shrink()
                    separateLine?.visibility = View.VISIBLE
                }
                if (!recyclerView.canScrollVertically(-1)) {
                    lp.setMargins(0, dip2px(context, blowFrameLayoutMarginTop), 0, 0)
                    frameLayoutTimeline?.layoutParams = lp
                    bannerAnimation?.blow()
                    separateLine?.visibility = View.GONE
                }
            }
        }


        /**
         * Returns the last minus the first completely visible position. When either is -1 it
         * returns itemCount - 1, which makes the caller treat everything as visible and leave the
         * footer hidden.
         */
        private fun getCompletelyVisibleItemCount(layoutManager: LayoutManager): Int {
            val lastVisibleItemPosition = findLastCompletelyVisibleItemPosition(layoutManager)
            val firstVisibleItemPosition = findFirstCompletelyVisibleItemPosition(layoutManager)
            return if (lastVisibleItemPosition != -1 && firstVisibleItemPosition != -1)
                lastVisibleItemPosition - firstVisibleItemPosition
            else itemCount - 1
        }


        /**
         * Largest last-completely-visible position over the spans. It stays -1 when no span has
         * one, and another layout manager gives NO_POSITION.
         */
        private fun findLastCompletelyVisibleItemPosition(layoutManager: LayoutManager) =
                if (layoutManager is StaggeredGridLayoutManager) layoutManager.findLastCompletelyVisibleItemPositions(
                        null).max()!!
                else RecyclerView.NO_POSITION


        /**
         * Smallest first position over the spans. A span with no completely visible child reports
         * -1, so min returns -1 and the count falls back to itemCount - 1.
         */
        private fun findFirstCompletelyVisibleItemPosition(layoutManager: LayoutManager) =
                if (layoutManager is StaggeredGridLayoutManager) layoutManager.findFirstCompletelyVisibleItemPositions(
                        null).min()!!
                else RecyclerView.NO_POSITION

        /**
         * Adds 0.5 before truncating, which rounds positive values to nearest. Example at density
         * 3.0: 21.33 dp gives 63.99 + 0.5 = 64.49, truncated to 64 px.
         */
        fun dip2px(context: Context, dpValue: Float): Int {
            val scale = context.resources.displayMetrics.density
            return (dpValue * scale + 0.5f).toInt()
        }

        /**
         * Lasting wrapper around whatever setFooterView supplies; changing its visibility and
         * height is what shows or hides the footer.
         */
        private val footerViewContainer = RelativeLayout(context)

        /**
         * Empty by default, for subclasses to override.
         */
        open fun notifySolvedDataUpdate(taskId: String, unSolvedNum: Int) {

        }

        /**
         * Replaces the footer content. Passing null leaves the wrapper empty, but the footer
         * position still exists.
         */
        fun setFooterView(footerView: View?) {
            footerViewContainer.removeAllViews()
            if (footerView != null) {
                footerViewContainer.addView(footerView,
                        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }

        fun setFooterViewEnabled(enable: Boolean) {
            footerViewEnabled = enable
        }

        /**
         * Counts stored entries and skips day and year headers; the footer is not in items. The
         * addItems example gives 4.
         */
        fun getEntityCount(): Int {
            var count = 0
            items.forEach {
                if (!it.isHeaderItem && !it.isYearHeaderItem) {
                    count++
                }
            }
            return count
        }

    }

    /**
     * Inner class, so it reads the view's resources. It reserves space in getItemOffsets, paints
     * the line and rings under the children in onDraw, and paints header text and masking
     * rectangles over them in onDrawOver.
     */
    private inner class TimeLineItemDecoration : ItemDecoration() {

        private val headerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        private val yearHeaderPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        private val headerLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)

        private val dividerSize = resources.getDimensionPixelSize(R.dimen.divider_size)

        private val headerWidth = resources.getDimensionPixelSize(R.dimen.time_line_header_width)

        private val verticalGap = resources.getDimensionPixelSize(R.dimen.time_line_vertical_gap)

        private val horizontalGap = resources.getDimensionPixelSize(R.dimen.time_line_horizontal_gap)

        private val indicatorSize = resources.getDimensionPixelSize(R.dimen.time_line_indicator_size)

        private val indicatorBigSize = resources.getDimensionPixelSize(R.dimen.time_line_indicator_big_size)

        private val indicatorStrokeSize = resources.getDimensionPixelSize(R.dimen.time_line_indicator_stroke_size)

        private val yearHeadTopGap = resources.getDimensionPixelSize(R.dimen.time_line_year_head_top_gap)

        private val yearHeadBottomGap = resources.getDimensionPixelSize(R.dimen.time_line_year_head_bottom_gap)

        /**
         * Text heights are taken as minus the font ascent, the distance from baseline to the top
         * of the glyphs; offsets and baselines are computed from them.
         */
        private val headerHeight: Float

        private val yearHeaderHeight: Float

        private val indicatorColor = ResourcesCompat.getColor(resources, R.color.primary, null)

        init {
            dividerPaint.color = ResourcesCompat.getColor(resources, R.color.divider, null)
            headerPaint.color = ResourcesCompat.getColor(resources, R.color.textPrimary, null)
            headerPaint.textSize = resources.getDimension(R.dimen.text_medium)
            yearHeaderPaint.color = ResourcesCompat.getColor(resources, R.color.textPrimary, null)
            yearHeaderPaint.textSize = resources.getDimension(R.dimen.text_huge)
            // headerLinePaint uses the background colour, so its rectangles hide the time line
            // wherever they are drawn.
            headerLinePaint.color = ResourcesCompat.getColor(resources, R.color.background, null)
            headerHeight = -headerPaint.fontMetrics.ascent
            yearHeaderHeight = -yearHeaderPaint.fontMetrics.ascent
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                    state: State) {
            // Start padding reserves the date-text column plus one big indicator width for the
            // line. Padding is reset only when it differs, because setPadding requests a new
            // layout.
            val padding: Int = headerWidth + indicatorBigSize
            if (parent.paddingStart != padding) {
                parent.setPadding(padding, parent.paddingTop, parent.paddingRight,
                        parent.paddingBottom)
            }
            val position = parent.getChildAdapterPosition(view)
            if (parent.adapter != null && parent.adapter!!.getItemViewType(position) == VIEW_TYPE_ITEM) {
                val adapter = parent.adapter as TimeLineRecyclerView.Adapter<*>
                val size = if (adapter.getItem(position).isBigIndicator) indicatorBigSize else indicatorSize
                // Aligns the entry's top with the header text line. Example: headerHeight 30 and
                // indicator size 12 give a top offset of (30 - 12) / 2 = 9 px.
                outRect.top = ((headerHeight - size) / 2).toInt()
                outRect.left = horizontalGap
                outRect.bottom = verticalGap
            } else if (parent.adapter != null && parent.adapter!!.getItemViewType(position) == VIEW_TYPE_YEAR_HEADER) {
                outRect.top = yearHeadTopGap
                // The bottom offset leaves room for the year text, which drawHeader paints just
                // below the header view's top.
                outRect.bottom = (yearHeadBottomGap + yearHeaderHeight).toInt()
            } else if (parent.adapter != null && parent.adapter!!.getItemViewType(position) == VIEW_TYPE_FOOTER) {
                // A negative left offset pulls the footer back across the date column by
                // headerWidth.
                outRect.left = -headerWidth
            }
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: State) {
            drawTimeLine(canvas, parent)
            drawIndicator(canvas, parent)
        }

        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: State) {
            drawHeader(canvas, parent)
        }

        private fun drawTimeLine(canvas: Canvas, parent: RecyclerView) {
            // When position 0 is the first child, the line starts half a header height down,
            // beside the first date label rather than above it.
            val halfHeaderHeight = if (parent.getChildAdapterPosition(
                            parent.getChildAt(0)) == 0) headerHeight / 2 else 0F
            val top = parent.paddingTop + halfHeaderHeight
            val bottom = (parent.height - parent.paddingBottom).toFloat()
            // Same x as the circle centres in drawIndicator, so the rings sit on the line.
            val startX = headerWidth + indicatorBigSize / 2f
            canvas.drawLine(startX, top, startX + dividerSize, bottom, dividerPaint)
        }

        private fun drawIndicator(canvas: Canvas, parent: RecyclerView) {
            val childCount = parent.childCount
            var i = 0
            while (i < childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                if (parent.adapter != null && parent.adapter!!.getItemViewType(position) == VIEW_TYPE_FOOTER) {
                    i++
                    continue
                }
                if (parent.adapter != null && parent.adapter!!.getItemViewType(position) == VIEW_TYPE_HEADER) {
                    i++
                    continue
                }
                if (parent.adapter != null && parent.adapter!!.getItemViewType(position) == VIEW_TYPE_YEAR_HEADER) {
                    i++
                    continue
                }
                val adapter = parent.adapter as TimeLineRecyclerView.Adapter<*>
                val item = adapter.getItem(position)
                val radius = if (item.isBigIndicator) indicatorBigSize / 2f else indicatorSize / 2f
                // Measured from the child's top, so each ring sits at the same height relative to
                // its entry, whatever offsets apply.
                val centerY = (headerHeight - headerPaint.fontMetrics.descent) / 2f
                val cx = headerWidth + indicatorBigSize / 2f
                val cy = child.top + centerY
                // Two circles make a ring: a filled primary-colour disc, then a white disc smaller
                // by indicatorStrokeSize. Example: big size 12 and stroke 2 give radii 6 and 4,
                // which leaves a 2 px ring.
                indicatorPaint.color = indicatorColor
                canvas.drawCircle(cx, cy, radius, indicatorPaint)
                indicatorPaint.color = Color.WHITE
                canvas.drawCircle(cx, cy, radius - indicatorStrokeSize, indicatorPaint)
                // the child following a drawn indicator gets none of its own
                i += 2
            }
        }

        private fun drawHeader(canvas: Canvas, parent: RecyclerView) {
            val childCount = parent.childCount
            // The cast is unconditional, so an adapter of any other type fails here.
            val adapter = parent.adapter as TimeLineRecyclerView.Adapter<*>
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                if (adapter.getItemViewType(position) == VIEW_TYPE_HEADER) {
                    val date = adapter.getItem(position).date
                    // Putting the baseline at child.top + headerHeight aligns the top of the text
                    // with the header view's top, in the left column from x 0.
                    canvas.drawText(date, 0f, child.top + headerHeight, headerPaint)
                } else if (adapter.getItemViewType(position) == VIEW_TYPE_YEAR_HEADER) {
                    // The mask runs from above the year header, through the previous entry's
                    // bottom gap and the year top gap, down to centerY. indicatorSize / 2 here is
                    // integer division.
                    val centerY =
                            child.top + yearHeaderHeight + yearHeadBottomGap + indicatorSize / 2 - indicatorStrokeSize
                    // covers the time line in the background colour
                    canvas.drawRect(
                            headerWidth.toFloat(),
                            (child.top - verticalGap - yearHeadTopGap).toFloat(),
                            (headerWidth + indicatorBigSize).toFloat(),
                            centerY.toFloat(),
                            headerLinePaint)
                    // The year string is followed by the R.string.year suffix.
                    val date = adapter.getItem(position).year + resources.getString(R.string.year)
                    canvas.drawText(date, 0f, child.top + yearHeaderHeight, yearHeaderPaint)
                } else if (adapter.getItemViewType(position) == VIEW_TYPE_FOOTER) {
                    // A measured height of 1 is the collapsed state set in onBindViewHolder, so
                    // the line is masked only beside a revealed footer.
                    if (child.measuredHeight > 1) {
                        // covers the time line in the background colour
                        canvas.drawRect(
                                headerWidth.toFloat(),
                                child.top.toFloat(),
                                (headerWidth + indicatorBigSize).toFloat(),
                                child.bottom.toFloat(),
                                headerLinePaint)
                    }

                }
            }

        }

    }

    companion object {

        /**
         * Column count of the staggered grid; headers, year headers and the footer span both
         * columns.
         */
        private const val SPAN_COUNT = 2

        /**
         * View types: getItemViewType assigns them from the Item flags, and the decoration
         * branches on them.
         */
        private const val VIEW_TYPE_ITEM = 0

        private const val VIEW_TYPE_HEADER = 1

        private const val VIEW_TYPE_FOOTER = 2

        private const val VIEW_TYPE_YEAR_HEADER = 3

    }

}
