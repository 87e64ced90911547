/*
 * Builds a filter drawer for study records with subject and period chips in two three-column
 * grids, reset and confirm buttons, and a custom date-range calendar. The drawer edits its own
 * filterVO. On confirm, a copy goes to the shared ZoneViewModel's filterLiveData, and
 * initFilterVOData later pulls that posted value back in, for example from resetStatus. Chips
 * appear only after setData, or after setting showCalendarOnly for periods, because those are the
 * only places that create adapters. Calendar visibility is driven through calendarLiveData rather
 * than set directly, so every observer of it sees the same state.
 */
package com.renvivex.eclass.studentzone.ui.widget.task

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

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.getCompatColorStateList
import com.renvivex.eclass.studentzone.common.getCompatDrawable
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.repository.model.StudyRecordFilter
import com.renvivex.eclass.studentzone.ui.activity.zone.studydata.CalendarFilterView
import com.renvivex.eclass.studentzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.vo.zone.StudyDataFilterVO

import java.util.Calendar

import kotlinx.android.synthetic.main.layout_learning_status_drawer.view.*

class LearningStatusDrawerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val VIEW_TYPE_ITEM = 0
        /**
         * Both grids use this many columns, and SpaceItemDecoration uses it to split the spacing.
         */
        private const val SPAN_COUNT = 3
    }

    // Resolves a dimension resource to whole pixels for grid spacing and chip padding.
    private val getDimen: (resId: Int) -> Int = { resources.getDimensionPixelSize(it) }
    private val zoneViewModel: ZoneViewModel by viewModelDelegate(ZoneViewModel::class)
    // Working copy that chips, the calendar and the buttons edit. It is published only when
    // confirm is tapped.
    private var filterVO: StudyDataFilterVO = StudyDataFilterVO()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_learning_status_drawer, this, true)
        // Both grids get the same header gap above their first row and the same gap between items.
        with(recyclerView_subject) {
            layoutManager = StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL)
            addItemDecoration(
                    SpaceItemDecoration(
                            getDimen(R.dimen.drawer_recycler_view_header_space),
                            getDimen(R.dimen.drawer_recycler_view_item_space),
                            SPAN_COUNT
                    )
            )
        }
        with(recyclerView_period) {
            layoutManager = StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL)
            addItemDecoration(
                    SpaceItemDecoration(
                            getDimen(R.dimen.drawer_recycler_view_header_space),
                            getDimen(R.dimen.drawer_recycler_view_item_space),
                            SPAN_COUNT
                    )
            )
        }
        //1:初始化过滤器数据
        initFilterVOData()
        //2:初始化视图
        initView()
    }

    // Setting this to true turns the drawer into a period-only picker. It retitles the header,
    // hides the subject and period titles, replaces the period list with the filter_period string
    // array and rebuilds the period grid from filterVO.getTimeList(). Setting it back to false
    // leaves these changes in place.
    var showCalendarOnly: Boolean = false
        set(value) {
            field = value
            if (showCalendarOnly) {
                val params = drawerTitleView.layoutParams as LinearLayout.LayoutParams
                params.bottomMargin = DensityUtils.dip2px(context, 32f)
                //Modify summary view
                drawerTitleView.setText(com.renvivex.eclass.studentzone.R.string.zone_learning_period)
                drawerSubjectTitle.visibility = View.GONE
                drawerPeriodTitle.visibility = View.GONE
                //Modify period list
                filterVO.setPeriodList(mutableListOf<String>().apply {
                    addAll(resources.getStringArray(com.renvivex.eclass.studentzone.R.array.filter_period))
                })
                recyclerView_period.adapter = PeriodFilterAdapter(context, filterVO.getTimeList())
            }
        }

    private var drawerLayout: DrawerLayout? = null
    // This is still null during construction, so initFilterVOData copies the period list only on
    // later calls such as resetStatus.
    private var studyRecordFilter: StudyRecordFilter? = null

    // Copies period type, subject and start/end times from the last posted filter into the
    // existing filterVO, which keeps its period list. If nothing has been posted yet, filterVO is
    // replaced by a fresh object, and the period list from setData is reapplied afterwards.
    private fun initFilterVOData() {
        val studyDataFilterVO = zoneViewModel.filterLiveData.value
        if (studyDataFilterVO == null) {
            filterVO = StudyDataFilterVO()
        } else {
            with(filterVO) {
                setPeriodType(studyDataFilterVO.getPeriodType())
                setSubjectCode(studyDataFilterVO.getSubjectCode())
                setSubjectName(studyDataFilterVO.getSubjectName())
                setStartTime(studyDataFilterVO.getStartTime())
                setEndTime(studyDataFilterVO.getEndTime())
            }
        }
        if (studyRecordFilter != null) {
            filterVO.setPeriodList(studyRecordFilter!!.getTimeList())
        }
    }

    private fun initView() {
        //重置
        textViewReset.setOnClickListener {
            setDefault()
        }
        //确认
        textViewOK.setOnClickListener {
            // A fresh object is posted, so later edits to the drawer's own filterVO do not reach
            // the value observers already received.
            val filterVO = StudyDataFilterVO()
            with(filterVO) {
                setSubjectCode(this@LearningStatusDrawerView.filterVO.getSubjectCode())
                setPeriodType(this@LearningStatusDrawerView.filterVO.getPeriodType())
                setStartTime(this@LearningStatusDrawerView.filterVO.getStartTime())
                setEndTime(this@LearningStatusDrawerView.filterVO.getEndTime())
                setSubjectName(this@LearningStatusDrawerView.filterVO.getSubjectName())
            }
            // The period bounds and type are passed to the view model separately from the posted
            // filter.
            zoneViewModel.setLoadedPeriod(arrayOf(filterVO.getStartTime(), filterVO.getEndTime()))
            zoneViewModel.setDataPeriodType(filterVO.getPeriodType())
            zoneViewModel.filterLiveData.postValue(filterVO)

            onConfirmListener?.onConfirm()
        }

        //日历
        calendar_pick_view.setTimeSetListener(object : CalendarFilterView.OnTimeConfirmListener {
            // A range picked on the calendar is stored in filterVO and shown as it stands, without
            // the preset calculation.
            override fun onTimeConfirm(startTime: Long, endTime: Long) {
                filterVO.setStartTime(startTime)
                filterVO.setEndTime(endTime)
                setCustomDateText(true, startTime, endTime)
            }
        })
        layout_custom_time.setOnClickListener {
            // 显示日历控件
            zoneViewModel.calendarLiveData.postValue(true)
        }

        // Showing the calendar hands it the live filterVO, so it works on the drawer's current
        // values. A null value counts as hidden.
        val observer = Observer<Boolean> {
            if (it != null && it) {
                calendar_pick_view.visibility = View.VISIBLE
                calendar_pick_view.filterVO = filterVO
            } else {
                calendar_pick_view.visibility = View.GONE
            }
        }
        // The host context must be a LifecycleOwner, or this cast throws. The observer is tied to
        // that owner's lifecycle.
        zoneViewModel.calendarLiveData.observe(context as LifecycleOwner, observer)
    }

    // Resolves a start/end pair, writes it into filterVO and shows it in the two date labels. With
    // isCustom false, the range comes from SystemUtil.getFilterSelectTime for the current period
    // type. With isCustom true, the given times are used unchanged.
    private fun setCustomDateText(isCustom: Boolean = false, curStartTime: Long = 0, curEndTime: Long = 0) {
        // 设置自定义时间数据
        var timeList: Array<Long>
        with(zoneViewModel.filterLiveData.value) {
            // A preset range is recomputed for the local filterVO's period type, with start and end
            // taken from the view model's last posted filter. When nothing has been posted yet,
            // start and end default to 0.
            timeList = if (!isCustom) {
                SystemUtil.getFilterSelectTime(this@LearningStatusDrawerView.filterVO.getPeriodType(),
                        this?.getStartTime() ?: 0L, this?.getEndTime() ?: 0L)
            } else {
                arrayOf(curStartTime, curEndTime)
            }
        }
        // 当前时间
        val currentTime = Calendar.getInstance()
        // An end later than now is clamped to now, so a preset range ending tomorrow shows today
        // as its end.
        if (currentTime.timeInMillis < timeList[1]) {
            timeList[1] = currentTime.timeInMillis
        }
        filterVO.setStartTime(timeList[0])
        filterVO.setEndTime(timeList[1])
        // getTimeLabel fills three label parts for each time. The same Calendar instance is reused
        // for both times.
        val start = Array(3) { "" }
        val end = Array(3) { "" }
        with(currentTime) {
            timeInMillis = timeList[0]
            CalendarFilterView.getTimeLabel(this, start)
            timeInMillis = timeList[1]
            CalendarFilterView.getTimeLabel(this, end)
        }
        // If part 0 is the same for start and end, both labels use date_month_day with parts 1 and
        // 2. Otherwise both use date_year_month_day with all three parts, so the two labels always
        // share one format.
        val startDate = if (start[0] == end[0]) {
            context.getString(com.renvivex.eclass.studentzone.R.string.date_month_day, start[1], start[2])
        } else {
            context.getString(com.renvivex.eclass.studentzone.R.string.date_year_month_day, start[0], start[1], start[2])
        }
        val endDate = if (start[0] == end[0]) {
            context.getString(com.renvivex.eclass.studentzone.R.string.date_month_day, end[1], end[2])
        } else {
            context.getString(com.renvivex.eclass.studentzone.R.string.date_year_month_day, end[0], end[1], end[2])
        }
        tv_start_time.text = startDate
        tv_end_time.text = endDate
    }

    // Hides the calendar, clears subject and times, selects period type 0 and redraws both grids.
    // The labels are then refilled from the preset range for type 0.
    private fun setDefault() {
        // 还原时隐藏日历控件
        zoneViewModel.calendarLiveData.postValue(false)
        with(filterVO) {
            setEndTime(0)
            setStartTime(0)
            setPeriodType(0)
            setSubjectCode(null)
            setSubjectName("")
        }
        recyclerView_subject.adapter?.notifyDataSetChanged()
        recyclerView_period.adapter?.notifyDataSetChanged()

        // 重置日历控件数据
        setCustomDateText()
        // 隐藏时间选择按钮
        if (filterVO.isCustom()) {
            // 自定义时间
            layout_custom_time.visibility = View.VISIBLE
        } else {
            // The custom-range button keeps its space while invisible, so the layout does not
            // shift.
            layout_custom_time.visibility = View.INVISIBLE
        }
    }

    // Only stored here; nothing in this class reads it afterwards.
    fun setDrawerLayout(drawerLayout: DrawerLayout?) {
        this.drawerLayout = drawerLayout
    }

    // Stores the filter data, copies its time list into filterVO as the period list and builds
    // fresh adapters. Period chip positions are used as period type numbers, so the list order
    // defines the types.
    fun setData(data: StudyRecordFilter) {
        studyRecordFilter = data
        filterVO.setPeriodList(studyRecordFilter!!.getTimeList())
        recyclerView_subject.adapter = SubjectFilterAdapter(context, studyRecordFilter!!.getSubjects())
        recyclerView_period.adapter = PeriodFilterAdapter(context, studyRecordFilter!!.getTimeList())
    }

    // Puts the drawer back to the last posted filter: it hides the calendar, reloads filterVO from
    // the view model and redraws both grids. For a custom period, the labels are recomputed by
    // setCustomDateText with isCustom false, using the posted start and end.
    fun resetStatus() {
        //重置日历控件
        zoneViewModel.calendarLiveData.postValue(false)
        initFilterVOData()
        recyclerView_subject?.adapter?.notifyDataSetChanged()
        recyclerView_period?.let {
            it.adapter?.notifyDataSetChanged()

            // 隐藏时间选择按钮
            if (filterVO.isCustom()) {
                // 自定义时间
                setCustomDateText()
                layout_custom_time.visibility = View.VISIBLE
            } else {
                layout_custom_time.visibility = View.INVISIBLE
            }
        }
    }

    // Called after a confirmed filter has been posted.
    private var onConfirmListener: OnConfirmListener? = null

    interface OnConfirmListener {
        fun onConfirm()
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.onConfirmListener = listener
    }

    // Styles a plain TextView as a one-line, centred chip whose text color and background follow
    // its selected state.
    inner class FilterViewHolder(context: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            (itemView as TextView).apply {
                maxLines = 1
                includeFontPadding = false
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_minor))
                gravity = Gravity.CENTER
                ellipsize = TextUtils.TruncateAt.END
                val verticalPadding = getDimen(R.dimen.drawer_item_vertical_padding)
                val horizontalPadding = getDimen(R.dimen.drawer_item_horizontal_padding)
                setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                setTextColor(this@LearningStatusDrawerView.resources.getCompatColorStateList(R.color.study_task_filter_button_text_color))
                background = this@LearningStatusDrawerView.resources.getCompatDrawable(R.drawable.selector_button_round_without_stroke_bg)
            }
        }
    }

    inner class SubjectFilterAdapter(val context: Context, val subjectList: List<StudyRecordFilter.Subject>) : RecyclerView.Adapter<FilterViewHolder>() {
        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            val subject = subjectList[position]
            (holder.itemView as TextView).apply {
                text = subject.getName()
                // The first entry is selected whenever no subject code is set. Any other entry is
                // selected only when its code equals the stored one.
                if (position == 0 && (filterVO.getSubjectCode().isNullOrBlank())) {
                    isSelected = true
                } else {
                    isSelected = position > 0 && filterVO.getSubjectCode() == subject.getCode()
                }
                // A tap stores the subject's code and name and redraws every chip, so only the new
                // choice shows as selected.
                setOnClickListener {
                    filterVO.setSubjectCode(subject.getCode())
                    filterVO.setSubjectName(subject.getName())
                    notifyDataSetChanged()
                }
            }
        }

        override fun getItemCount() = subjectList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FilterViewHolder(context, TextView(context))

        override fun getItemViewType(position: Int) = VIEW_TYPE_ITEM
    }

    // Each chip's position doubles as its period type.
    inner class PeriodFilterAdapter(val context: Context, val periodList: List<String>) : RecyclerView.Adapter<FilterViewHolder>() {
        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            val period = periodList[position]
            (holder.itemView as TextView).apply {
                text = period
                isSelected = filterVO.getPeriodType() == position
                setOnClickListener {
                    // 选择时间类型
                    filterVO.setPeriodType(position)
                    setCustomDateText()
                    // 隐藏时间选择按钮
                    if (filterVO.isCustom()) {
                        // 自定义时间
                        this@LearningStatusDrawerView.layout_custom_time.visibility = View.VISIBLE
                    } else {
                        this@LearningStatusDrawerView.layout_custom_time.visibility = View.INVISIBLE
                    }
                    // The custom-range button is shown only when the new type counts as custom,
                    // and all chips are redrawn to move the selection.
                    notifyDataSetChanged()
                }
            }
        }

        override fun getItemCount() = periodList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = FilterViewHolder(context, TextView(context))

        override fun getItemViewType(position: Int) = VIEW_TYPE_ITEM
    }

    // Applies gaps in a staggered grid so that every column ends up the same width.
    class SpaceItemDecoration(val topSpace: Int = 0, val itemSpace: Int, val spanCount: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val spanIndex = (view.layoutParams as StaggeredGridLayoutManager.LayoutParams).spanIndex
            when {
                // Items at adapter positions below spanCount get topSpace above them, and all
                // others get itemSpace.
                parent.getChildAdapterPosition(view) < spanCount -> {
                    outRect.top = topSpace
                }
                else -> {
                    outRect.top = itemSpace
                }
            }
            // Left and right split itemSpace between neighbouring columns. For example, with
            // itemSpace 12 and 3 spans, span 0 gets 0/8, span 1 gets 4/4 and span 2 gets 8/0, so
            // every column loses 8 and each gap between columns is 12.
            outRect.left = itemSpace * spanIndex / spanCount
            outRect.right = itemSpace - itemSpace * (spanIndex + 1) / spanCount
        }
    }
}
