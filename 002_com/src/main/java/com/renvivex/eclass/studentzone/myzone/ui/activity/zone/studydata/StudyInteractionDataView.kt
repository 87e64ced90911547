/*
 * A ScrollView that shows a student's interaction data: a weekly line chart, a ViewPager holding a
 * radar chart and an optional summary table, and a list of interaction records grouped by period.
 * Construction inflates the layout, which triggers onViewAdded, and then installs an empty
 * one-page pager. onViewAdded wires the guide popups, the record adapter, a one-shot sizing pass
 * for the record list, and, once the week chart's posted block runs, an observer on the view
 * model's study-data filter. Each filter emission calls loadData. loadData registers the radar and
 * interaction observers only on its first call, guarded by dataObserved, and requests both loads
 * on every call.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone.studydata

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.interaction.InteractionRecordTimeRecyclerView
import com.renvivex.eclass.studentzone.ui.widget.DrawableTextView
import com.renvivex.eclass.studentzone.myzone.ui.widget.GuidePopupWindow
import com.renvivex.eclass.studentzone.myzone.ui.widget.RecordTimeRecyclerView
import com.renvivex.eclass.studentzone.ui.widget.ViewPagerPointerView
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.InterfOnLineChartItemSelect
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.StudentRadarChart
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.WeekStudyChart
import com.renvivex.eclass.studentzone.myzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.myzone.vo.zone.RadarItemVO
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.InteractionData

class StudyInteractionDataView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ScrollView(context, attrs, defStyleAttr) {
    /**
     * The filter, radar, learning-chart and interaction data, and the load requests, all go
     * through this view model.
     */
    private val zoneViewModel: ZoneViewModel by viewModelDelegate(ZoneViewModel::class)
    /**
     * A single popup is shared by both summary click listeners, and each click replaces its
     * message before showing it.
     */
    private val guidePopupWindow = GuidePopupWindow(context)
    /**
     * Set by InteractionAdapter.instantiateItem when page 0 is built. It stays null until the
     * pager creates that page, so the radar observer skips its in-place update until then.
     */
    private var radarChart: StudentRadarChart? = null
    /**
     * Assigned in onViewAdded. The interaction observer that passes it to updateRecordList is
     * registered only later, from the filter observer set up there.
     */
    private lateinit var recordAdapter: RecordTimeRecyclerView.Adapter
    /**
     * Becomes true at the end of the first loadData, so later filter changes only request new
     * loads and never add duplicate observers.
     */
    private var dataObserved = false

    init {
        // Fill-viewport stretches the inflated content to at least the scroll view's height.
        isFillViewport = true
        // Inflating with this as root adds the layout's views as children, which calls onViewAdded
        // before setupPager below runs.
        inflate(context, R.layout.layout_study_data_interaction, this)

        setupPager(emptyList(), emptyList())
    }

    /**
     * Runs for each child added to this ViewGroup, and every call repeats all of the wiring below.
     * All the findViewById lookups rely on the ids being present in the inflated layout.
     */
    override fun onViewAdded(child: View?) {
        setupSummaryClickListeners()

        // Setup record page
        recordAdapter = RecordTimeRecyclerView.Adapter(context)
        // This list keeps the same adapter from here on, and later record updates only call
        // setData on it.
        val recordRecyclerView = findViewById<RecordTimeRecyclerView>(R.id.recyclerView_record)
        recordRecyclerView.adapter = recordAdapter

        val recordTimeRecyclerView =
            findViewById<InteractionRecordTimeRecyclerView>(R.id.record_time_recycler_view)
        // Waits until the period header has been laid out, so that its screen position is known
        // before the record list is sized.
        recordTimeRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // getLocationOnScreen fills this array, and location[1] holds the header's top
                    // edge in screen pixels.
                    val location = IntArray(2)
                    findViewById<InteractionRecordTimeRecyclerView>(R.id.record_time_recycler_view).getLocationOnScreen(
                        location
                    ).toString()
                    val recordRecyclerView =
                        findViewById<RecordTimeRecyclerView>(R.id.recyclerView_record)

                    val params = recordRecyclerView.layoutParams
                    // The height is the header's top plus the toolbar dimension plus
                    // DensityUtils.dp2px of 10.67f. For example, a top of 900, a toolbar of 144 px
                    // and a dp2px result of 32 give 1076.
                    params.height = (location[1] + resources.getDimension(R.dimen.tool_bar_height)
                        .toInt() + DensityUtils.dp2px(
                        context,
                        10.67f
                    ))

                    val height = params.height
                    recordRecyclerView.layoutParams = params

                    // The record container gets the same height, so the frame and the list stay
                    // the same size.
                    val containerParams =
                        findViewById<FrameLayout>(R.id.frame_layout_record_container).layoutParams
                    containerParams.height = height
                    findViewById<FrameLayout>(R.id.frame_layout_record_container).layoutParams =
                        containerParams

                    // Removing the listener inside its own callback makes the sizing happen once;
                    // otherwise every later layout pass would resize the list again.
                    findViewById<InteractionRecordTimeRecyclerView>(R.id.record_time_recycler_view).viewTreeObserver.removeOnGlobalLayoutListener(
                        this
                    )
                }
            })

        // Observation starts only after the posted block runs. The cast throws ClassCastException
        // if the context is not a LifecycleOwner.
        findViewById<WeekStudyChart>(R.id.week_interaction_chart).post {
            zoneViewModel.getStudyDataFilter().observe(context as LifecycleOwner, Observer { loadData() })

            findViewById<WeekStudyChart>(R.id.week_interaction_chart).setChartItemSelectListener(object :
                InterfOnLineChartItemSelect {
                // When the selection is cleared, the date is blanked and the total falls back to
                // the radar data's totalCount, or stays blank if no radar data is loaded.
                override fun onSelectionCleared() {
                    findViewById<TextView>(R.id.text_view_summary_date).text = ""
                    findViewById<TextView>(R.id.text_view_interaction_total).text = ""

                    zoneViewModel.getCurrentInteractionRadar().value?.data?.let {
                        findViewById<TextView>(R.id.text_view_interaction_total).text =
                            resources.getString(R.string.interaction_total_count, it.totalCount)
                    }
                }

                // A null entry blanks the date and shows the current learning chart's week total,
                // or nothing if there is none. A real entry shows its own count, and shows its
                // date only when hasData is true.
                override fun onItemSelected(index: Int) {
                    val entry =
                        findViewById<WeekStudyChart>(R.id.week_interaction_chart).getEntry(index)
                    if (entry == null) {
                        findViewById<TextView>(R.id.text_view_summary_date).text = ""
                        zoneViewModel.getCurrentLearningChart().value?.data?.let {
                            findViewById<TextView>(R.id.text_view_interaction_total).text =
                                resources.getString(
                                    R.string.interaction_total_count,
                                    it.curWeekTotalCount
                                )
                        } ?: let {
                            findViewById<TextView>(R.id.text_view_interaction_total).text = ""
                        }
                    } else {
                        findViewById<TextView>(R.id.text_view_interaction_total).text =
                            resources.getString(
                                R.string.interaction_total_count,
                                entry.interactionNum
                            )

                        findViewById<TextView>(R.id.text_view_summary_date).text =
                            if (entry.hasData) entry.dateInfo else ""
                    }
                }
            })
        }
    }

    /**
     * Each click shows the guide popup just right of its anchor, at the anchor's measured width
     * plus 5, with a fixed negative y offset that lifts it upward.
     */
    private fun setupSummaryClickListeners() {
        findViewById<LinearLayout>(R.id.layout_study_total_num).setOnClickListener {
            guidePopupWindow.setMessage(context.getString(R.string.zone_learning_guide_2))
                .showAsDropDown(
                    findViewById(R.id.layout_study_total_num),
                    findViewById<LinearLayout>(R.id.layout_study_total_num).measuredWidth + 5, -85
                )
        }

        findViewById<LinearLayout>(R.id.layout_study_interaction).setOnClickListener {
            guidePopupWindow.setMessage(context.getString(R.string.zone_learning_guide_3))
                .showAsDropDown(
                    findViewById(R.id.layout_study_interaction),
                    findViewById<LinearLayout>(R.id.layout_study_interaction).measuredWidth + 5,
                    -70
                )
        }
    }

    private fun loadData() {
        // Only SUCCESS statuses render. For any other status both texts stay cleared, and the !!
        // throws if the LiveData emits null.
        if (!dataObserved) zoneViewModel.getCurrentInteractionRadar().observe(context as LifecycleOwner, Observer {
            // Reset info each time data has been updated
            findViewById<TextView>(R.id.text_view_interaction_total).text = ""
            findViewById<TextView>(R.id.text_view_summary_date).text = ""

            if (it!!.status == RepositoryData.Status.SUCCESS) {
                // The result's data shadows it, and the !! throws if a SUCCESS result carries no
                // data.
                val it = it.data!!
                findViewById<WeekStudyChart>(R.id.week_interaction_chart).showEntries(it.chartDataList)

                findViewById<TextView>(R.id.text_view_interaction_total).text =
                    resources.getString(R.string.interaction_total_count, it.totalCount)

                // An existing chart is updated in place, but the adapter is replaced just below,
                // which builds a new chart from the same list once the pager recreates page 0.
                radarChart?.apply {
                    setData(it.actionRadarList)
                }

                // With data, the pager has two pages and the pointer is visible. Without data, it
                // has only the radar page and the pointer is hidden. Either way the pointer is
                // reset to 0 because a new adapter starts on the first page.
                if (it.hasData) {
                    findViewById<ViewPager>(R.id.interaction_view_pager).adapter =
                        InteractionAdapter(context, true, it.actionRadarList, it.actionSummaryList)

                    findViewById<ViewPagerPointerView>(R.id.view_pager_pointer_view).visibility =
                        VISIBLE
                    findViewById<ViewPagerPointerView>(R.id.view_pager_pointer_view).setSelectItem(0)
                } else {
                    findViewById<ViewPagerPointerView>(R.id.view_pager_pointer_view).visibility =
                        INVISIBLE
                    findViewById<ViewPagerPointerView>(R.id.view_pager_pointer_view).setSelectItem(0)

                    findViewById<ViewPager>(R.id.interaction_view_pager).adapter =
                        InteractionAdapter(context, false, it.actionRadarList, it.actionSummaryList)
                }
            }
        })

        // Unlike the observer registration, this load request is issued on every filter change.
        zoneViewModel.loadInteractionRadar(true)

        if (!dataObserved) zoneViewModel.getInteraction().observe(context as LifecycleOwner, Observer {
            if (it!!.status == RepositoryData.Status.SUCCESS) {
                // This flag is read when each result arrives and is passed into the record
                // adapter.
                val emptySubject = zoneViewModel.getSubjectCode().isNullOrEmpty()

                val interactionNode = it.data
                if (interactionNode != null) {
                    findViewById<InteractionRecordTimeRecyclerView>(R.id.record_time_recycler_view).setRecordTimes(
                        interactionNode.timeList,
                        interactionNode.limitedNum
                    )

                    findViewById<InteractionRecordTimeRecyclerView>(R.id.record_time_recycler_view).setPeriodSelectListener(
                        object :
                            InteractionRecordTimeRecyclerView.OnPeriodHeaderClickListener {
                            // pos is used directly as an index into timeList, so it must fall
                            // within that list's bounds.
                            override fun onPeriodHeaderClick(pos: Int) {
                                val time = interactionNode.timeList[pos]
                                val recordList = interactionNode.getRecordByTime(time)
                                updateRecordList(recordList, recordAdapter, emptySubject)
                            }
                        })

                    // Shows the first period's records initially. An empty timeList shows the empty view.
                    val initialRecordList =
                        if (interactionNode.timeList.isEmpty()) null
                        else interactionNode.getRecordByTime(interactionNode.timeList[0])
                    updateRecordList(initialRecordList, recordAdapter, emptySubject)
                }
            }
        })

        // The flag is set after both registrations and before the last load request, so a repeat
        // call re-registers neither observer.
        dataObserved = true
        zoneViewModel.loadInteraction()
    }

    /**
     * A null or empty list shows the empty view with its hint text, hint color and top drawable.
     * Any other list shows the records. The adapter receives the list in every case.
     */
    private fun updateRecordList(
        list: List<InteractionData.InteractionsItem?>?,
        adapter: RecordTimeRecyclerView.Adapter,
        emptySubject: Boolean
    ) {
        // This check is false for both null and an empty list.
        if (list?.isNotEmpty() == true) {
            findViewById<RecordTimeRecyclerView>(R.id.recyclerView_record).visibility = VISIBLE
            findViewById<DrawableTextView>(R.id.text_view_empty_view).visibility = INVISIBLE
        } else {
            findViewById<DrawableTextView>(R.id.text_view_empty_view).setText(R.string.zone_empty_interaction_record)
            findViewById<DrawableTextView>(R.id.text_view_empty_view).setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.textHint,
                    null
                )
            )
            findViewById<DrawableTextView>(R.id.text_view_empty_view).setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                R.drawable.ic_empty,
                0,
                0
            )
            findViewById<DrawableTextView>(R.id.text_view_empty_view).visibility = VISIBLE
            findViewById<RecordTimeRecyclerView>(R.id.recyclerView_record).visibility = INVISIBLE
        }
        // Nulls are removed here, so a list that holds only nulls passes the non-empty check above
        // but reaches the adapter empty.
        adapter.setData(
            list?.filterNotNull(),
            emptySubject
        )
    }

    /**
     * Called once from init with empty lists. The page listener added here stays on the ViewPager
     * when loadData later replaces its adapter, so the pointer keeps tracking page changes.
     */
    private fun setupPager(
        radarItems: List<RadarItemVO>,
        summaryItems: List<Pair<String, String>>
    ) {
        findViewById<ViewPager>(R.id.interaction_view_pager).adapter =
            InteractionAdapter(
                context,
                false,
                radarItems,
                summaryItems
            )

        findViewById<ViewPager>(R.id.interaction_view_pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                findViewById<ViewPagerPointerView>(R.id.view_pager_pointer_view).setSelectItem(
                    position
                )
            }

        })
    }

    /**
     * Page 0 is the radar chart and page 1 is the summary table, and the second page exists only
     * when hasSummaryPage is true.
     */
    inner class InteractionAdapter(
        private val context: Context,
        private var hasSummaryPage: Boolean,
        private val list: List<RadarItemVO>,
        private val summaryList: List<Pair<String, String>>
    ) :
        PagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view: View
            if (position == 0) {
                // The same green is passed for both color arguments of the radar chart.
                val color = ResourcesCompat.getColor(resources, R.color.green, null)
                view = StudentRadarChart(
                    context,
                    list,
                    color,
                    color,
                    R.array.interaction_type_name
                ).apply {
                    // Exposes the newly built chart to the radar observer through the outer
                    // class's radarChart field.
                    radarChart = this
                }
            } else {
                view = InteractionSummaryTable(context).apply {
                    setData(summaryList)
                }
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The page object is the view itself, so removing it is enough to discard the page.
            container.removeView(`object` as View)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Identity with the returned view matches a page, because instantiateItem returns the
            // view it added.
            return view == `object`
        }

        override fun getCount(): Int {
            // Returns 2 when the summary table is shown and 1 otherwise, which limits the
            // positions instantiateItem receives to 0 or 0 and 1.
            return if (hasSummaryPage) 2 else 1
        }
    }
}
