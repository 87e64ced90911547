/*
 * Presents a filter drawer where the user picks a subject, a study period and, for a custom
 * period, a date range, and then publishes that choice to ZoneViewModel. Every selection is first
 * written into the pending filterVO, which all adapters, listeners and the time display read and
 * change. Only the OK button copies it into a new StudyDataFilterVO and pushes it, with its period
 * range and type, into the view model before calling OnConfirmListener. setData supplies the
 * subject and period lists, refresh reloads the pending state from the view model's saved filter,
 * and the view model's flag LiveData shows or hides the calendar picker.
 */
package com.renvivex.eclass.studentzone.myzone.ui.widget.task

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.graphics.Rect
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.common.getColorStateListCompat
import com.renvivex.eclass.studentzone.common.getDrawableCompat
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.studydata.CalendarFilterView
import com.renvivex.eclass.studentzone.myzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.myzone.vo.zone.StudyDataFilterVO
import com.renvivex.eclass.studentzone.repository.model.StudyRecordFilter

import kotlinx.android.synthetic.main.layout_learning_status_drawer.view.*

import java.util.Calendar

class LearningStatusDrawerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var drawerLayout: DrawerLayout? = null
    /**
     * Source lists from setData; stays null until then, so restoreFilter only copies timeList from
     * it once data has arrived.
     */
    private var studyRecordFilter: StudyRecordFilter? = null

    private var onConfirmListener: OnConfirmListener? = null

    /**
     * Only a true value changes the layout: it retitles the drawer, hides the subject and period
     * headings and fills the period grid from the filter_period string array instead of the data
     * given to setData. Setting false afterwards does not undo any of this.
     */
    var showCalendarOnly: Boolean = false
        set(value) {
            field = value
            if (value) {
                (drawerTitleView.layoutParams as LinearLayout.LayoutParams).apply {
                    bottomMargin = DensityUtils.dp2px(context, 32f)
                }
                drawerTitleView.setText(R.string.zone_learning_period)
                drawerSubjectTitle.visibility = View.GONE
                drawerPeriodTitle.visibility = View.GONE
                val periodList: MutableList<String> = mutableListOf<String>().apply {
                    addAll(resources.getStringArray(R.array.filter_period))
                }
                filterVO.timeList = periodList
                recyclerView_period.adapter = PeriodFilterAdapter(context, filterVO.timeList)
            }
        }

    /**
     * Resolves a dimension resource to whole pixels; also used by FilterViewHolder to size item
     * padding.
     */
    private val dimenGetter: (resId: Int) -> Int = { resources.getDimensionPixelSize(it) }

    private val zoneViewModelDelegate = viewModelDelegate(ZoneViewModel::class)
    private val zoneViewModel by zoneViewModelDelegate
    /**
     * Pending, unconfirmed filter state shared by both adapters, the calendar picker and
     * updateTimeDisplay. It is declared before the init block, so it already exists when
     * restoreFilter runs there.
     */
    private var filterVO: StudyDataFilterVO = StudyDataFilterVO()
    init {
        // Inflation must come first, because every synthetic view reference used below resolves
        // against the inflated children of this view.
        LayoutInflater.from(context).inflate(R.layout.layout_learning_status_drawer, this, true)
        // Both grids use three columns, and the decoration's spanCount of 3 must match that so its
        // spacing formula lines up with the real columns.
        recyclerView_subject.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        recyclerView_subject.addItemDecoration(
                SpaceItemDecoration(
                        dimenGetter(R.dimen.drawer_recycler_view_header_space),
                        dimenGetter(R.dimen.drawer_recycler_view_item_space),
                        3
                )
        )
        recyclerView_period.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        recyclerView_period.addItemDecoration(
                SpaceItemDecoration(
                        dimenGetter(R.dimen.drawer_recycler_view_header_space),
                        dimenGetter(R.dimen.drawer_recycler_view_item_space),
                        3
                )
        )
        restoreFilter()
        bindListeners()
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        onConfirmListener = listener
    }

    fun setDrawerLayout(drawerLayout: DrawerLayout?) {
        this.drawerLayout = drawerLayout
    }

    /**
     * Adapters are created here rather than in init, so both grids stay empty until data is
     * supplied.
     */
    fun setData(data: StudyRecordFilter) {
        studyRecordFilter = data
        filterVO.timeList = studyRecordFilter!!.timeList.toMutableList()
        recyclerView_subject.adapter = SubjectFilterAdapter(context, studyRecordFilter!!.subjects)
        recyclerView_period.adapter = PeriodFilterAdapter(context, studyRecordFilter!!.timeList)
    }

    private fun restoreFilter() {
        // If the view model holds a confirmed filter, its five fields are copied into the existing
        // filterVO, which keeps that object's timeList; otherwise a fresh StudyDataFilterVO
        // replaces it, and its timeList is refilled below only when setData has already run.
        zoneViewModel.getStudyDataFilter().value?.let {
            filterVO.run {
                periodType = it.periodType
                subjectCode = it.subjectCode
                subjectName = it.subjectName
                startTime = it.startTime
                endTime = it.endTime
            }
        } ?: run {
            filterVO = StudyDataFilterVO()
        }
        studyRecordFilter?.let {
            filterVO.timeList = it.timeList.toMutableList()
        }
    }

    private fun bindListeners() {
        textViewReset.setOnClickListener {
            resetFilter()
        }
        textViewOK.setOnClickListener {
            // Copying into a new object means that later edits to filterVO in the drawer do not
            // change the value now held by the view model's LiveData. timeList is not carried
            // over.
            val newRange = StudyDataFilterVO().apply {
                subjectCode = filterVO.subjectCode
                periodType = filterVO.periodType
                startTime = filterVO.startTime
                endTime = filterVO.endTime
                subjectName = filterVO.subjectName
            }
            zoneViewModel.run {
                setPeriodRange(arrayOf(newRange.startTime, newRange.endTime))
                setPeriodType(newRange.periodType)
                getStudyDataFilter().value = (newRange)
            }
            this@LearningStatusDrawerView.onConfirmListener?.onConfirm()
        }

        // A confirmed calendar range is stored in the pending filter and shown as given, apart
        // from the end being capped at the current time.
        calendar_pick_view.setTimeSetListener(object : CalendarFilterView.OnTimeConfirmListener {
            override fun onTimeConfirmed(start: Long, end: Long) {
                filterVO.startTime = start
                filterVO.endTime = end
                updateTimeDisplay(true, start, end)
            }
        })

        layout_custom_time.setOnClickListener {
            zoneViewModel.getFlag().value = true
        }
        // The flag is observed once, for the life of the host. context must be a LifecycleOwner,
        // or the cast throws ClassCastException. A null flag value counts as false and hides the
        // picker.
        zoneViewModel.getFlag().observe(context as LifecycleOwner, Observer {
            if (it == true) {
                calendar_pick_view.visibility = View.VISIBLE
                calendar_pick_view.setFilterVO(filterVO)
            } else {
                calendar_pick_view.visibility = View.GONE
            }
        })
    }

    /**
     * Meant to be called when the drawer is reopened. It closes the calendar, discards unconfirmed
     * edits by reloading the saved filter and rebinds both grids so their highlights match it.
     */
    fun refresh() {
        zoneViewModel.getFlag().value = false
        restoreFilter()
        recyclerView_subject?.let {
            it.adapter?.notifyDataSetChanged()
        }
        recyclerView_period?.let {
            it.adapter?.notifyDataSetChanged()
            // The custom-time row is shown only for a custom period. INVISIBLE keeps its space in
            // the layout, so the drawer height does not jump.
            if (filterVO.isCustom()) {
                updateTimeDisplay()
                layout_custom_time.visibility = View.VISIBLE
            } else {
                layout_custom_time.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * With custom false, the range is derived from filterVO's period type and times; with custom
     * true, start and end are used as passed. Either way, the result is written back into
     * filterVO, so calling this also changes the pending filter.
     */
    private fun updateTimeDisplay(custom: Boolean = false, start: Long = 0L, end: Long = 0L) {
        val resultRange: Array<Long> = if (!custom) {
            // When not custom, the range comes from the pending filterVO. A custom period with no
            // range yet shows the current week, as the calendar does.
            if (filterVO.isCustom() && (filterVO.startTime == 0L || filterVO.endTime == 0L)) {
                SystemUtil.getCurrentWeekRange()
            } else {
                SystemUtil.getRangeByType(filterVO.periodType, filterVO.startTime, filterVO.endTime)
            }
        } else {
            arrayOf(start, end)
        }
        val calendar = Calendar.getInstance()
        // An end later than now is capped to now, so a period that runs into the future is shown
        // and stored only up to the current moment.
        if (calendar.timeInMillis < resultRange[1]) {
            resultRange[1] = calendar.timeInMillis
        }
        filterVO.startTime = resultRange[0]
        filterVO.endTime = resultRange[1]
        var startDate: Array<String> = arrayOf("", "", "")
        var endDate: Array<String> = arrayOf("", "", "")
        calendar.timeInMillis = resultRange[0]
        // Each call fills the three slots of the array, which the format strings below use in
        // year, month, day order.
        CalendarFilterView.formatDateParts(calendar, startDate)
        calendar.timeInMillis = resultRange[1]
        CalendarFilterView.formatDateParts(calendar, endDate)
        var startString: String
        var endString: String
        // The year is shown only when the two ends fall in different years. For example, a range
        // that crosses New Year prints both years, while one inside a single year prints only
        // month and day.
        if (startDate[0] != endDate[0]) {
            startString = context.getString(R.string.date_year_month_day, startDate[0], startDate[1], startDate[2])
            endString = context.getString(R.string.date_year_month_day, endDate[0], endDate[1], endDate[2])
        } else {
            startString = context.getString(R.string.date_month_day, startDate[1], startDate[2])
            endString = context.getString(R.string.date_month_day, endDate[1], endDate[2])
        }
        tv_start_time.text = startString
        tv_end_time.text = endString
    }

    /**
     * Resets only the pending state; nothing reaches the view model until OK is pressed. Because
     * updateTimeDisplay writes the derived range back, startTime and endTime end up as the range
     * for period type 0, not zero.
     */
    private fun resetFilter() {
        zoneViewModel.getFlag().value = false
        filterVO.run {
            endTime = 0
            startTime = 0
            periodType = 0
            subjectCode = null
            // A new StudyDataFilterVO's default name is reused, so the reset name always matches
            // what a freshly built filter starts with.
            subjectName = StudyDataFilterVO().subjectName
            recyclerView_subject.adapter?.notifyDataSetChanged()
            recyclerView_period.adapter?.notifyDataSetChanged()
            updateTimeDisplay()
        }
        if (filterVO.isCustom()) {
            layout_custom_time.visibility = View.VISIBLE
        } else {
            layout_custom_time.visibility = View.INVISIBLE
        }
    }

    private inner class SubjectFilterAdapter constructor(
            private val context: Context, private val subjectList: List<StudyRecordFilter.Subject>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return FilterViewHolder(context, TextView(context))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as FilterViewHolder).let {
                val subject = subjectList[position]
                (it.itemView as TextView).let {
                    it.text = subject.name
                    // The first entry is highlighted whenever no subject code is set (null or
                    // blank). Every other entry is highlighted only when its code equals the
                    // pending code, and a code match never highlights entry 0.
                    if (0 == position && (filterVO.subjectCode == null || filterVO.subjectCode.isNullOrBlank())) {
                        it.isSelected = true
                    } else {
                        it.isSelected = position != 0 && filterVO.subjectCode == subject.code
                    }
                    it.setOnClickListener {
                        filterVO.subjectCode = subject.code
                        filterVO.subjectName = subject.name
                        // The whole list is rebound so the old highlight clears and the new one
                        // shows; a single-item update would leave the previous selection lit.
                        notifyDataSetChanged()
                    }
                }
            }
        }

        override fun getItemCount() = subjectList.size

        override fun getItemViewType(position: Int) = 0
    }

    private inner class PeriodFilterAdapter constructor(private val context: Context,
                                                        private val periodList: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return FilterViewHolder(context, TextView(context))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as FilterViewHolder).let { vh ->
                val periodTitle = periodList[position]
                (vh.itemView as TextView).let {
                    it.text = periodTitle
                    // periodType is the index into the period list, so the list order has to match
                    // the type values that SystemUtil.getRangeByType and isCustom expect.
                    it.isSelected = filterVO.periodType == position
                    it.setOnClickListener {
                        filterVO.periodType = position
                        updateTimeDisplay()
                        if (filterVO.isCustom()) {
                            layout_custom_time.visibility = View.VISIBLE
                        } else {
                            layout_custom_time.visibility = View.INVISIBLE
                        }
                        notifyDataSetChanged()
                    }
                }
            }
        }

        override fun getItemCount() = periodList.size

        override fun getItemViewType(position: Int) = 0
    }

    /**
     * Spreads the gaps so each of spanCount columns loses the same width to insets. With itemSpace
     * 12 and 3 columns, spans 0, 1 and 2 get left/right insets of 0/8, 4/4 and 8/0: each column
     * gives up 8 pixels, and each gap between neighbours is 8+4=12.
     */
    internal class SpaceItemDecoration constructor(
            private val headerSpace: Int,
            private val itemSpace: Int,
            private val spanCount: Int
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View,
                                    parent: RecyclerView, state: RecyclerView.State) {
            // A view that is not yet bound returns -1 here, which is below spanCount and so gets
            // the header space.
            val itemPosition = parent.getChildAdapterPosition(view)
            // This cast only holds while the RecyclerView uses a StaggeredGridLayoutManager, as
            // both grids in this view do.
            val params = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            val spanIndex = params.spanIndex

            // the first row gets the header space on top, the others the item space
            if (itemPosition < spanCount) {
                outRect.top = headerSpace
            } else {
                outRect.top = itemSpace
            }

            outRect.left = itemSpace * spanIndex / spanCount
            outRect.right = itemSpace - (spanIndex + 1) * itemSpace / spanCount
        }
    }

    /**
     * An inner class, because it reads the outer view's dimenGetter and resources. It builds each
     * grid cell as a plain TextView styled in code rather than inflated from a layout.
     */
    private inner class FilterViewHolder constructor(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            (itemView as TextView).let {
                it.maxLines = 1
                it.includeFontPadding = false
                // getDimension already returns pixels, so the size is set in PX to avoid scaling
                // it a second time.
                it.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_minor))
                it.gravity = Gravity.CENTER
                it.ellipsize = TextUtils.TruncateAt.END
                val paddingTB = dimenGetter(R.dimen.drawer_item_vertical_padding)
                val paddingLR = dimenGetter(R.dimen.drawer_item_horizontal_padding)
                it.setPadding(paddingLR, paddingTB, paddingLR, paddingTB)

                // The isSelected value that the adapters set changes the view's state, which this
                // ColorStateList and the state-list background resolve against to mark the chosen
                // item.
                it.setTextColor(resources.getColorStateListCompat(R.color.study_task_filter_button_text_color))
                it.background = resources.getDrawableCompat(R.drawable.selector_button_round_without_stroke_bg)
            }
        }
    }

    /**
     * Called after OK has pushed the new filter into the view model, so the host can close the
     * drawer or reload its data.
     */
    interface OnConfirmListener {
        fun onConfirm()
    }

    companion object
}
