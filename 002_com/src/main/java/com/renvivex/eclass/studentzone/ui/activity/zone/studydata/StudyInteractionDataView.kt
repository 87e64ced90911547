/*
 * Shows a student's interaction statistics in a scrolling page: a weekly line chart with a
 * total-count caption, a pager holding a radar chart and a summary table, and a record list
 * grouped by time periods. Construction inflates the layout and gives the pager an empty one-page
 * adapter. Inflation triggers onViewAdded, which creates the record adapter, sizes the record area
 * once, and after a posted delay observes the view model's filter so every filter change calls
 * loadData. loadData registers the radar and record observers once and requests both data sets;
 * their results feed the chart, the pager and setRecordData. The Context must be a LifecycleOwner,
 * because each observe call casts it.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone.studydata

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
import android.widget.ScrollView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.InteractionData
import com.renvivex.eclass.studentzone.ui.activity.zone.interaction.InteractionRecordTimeRecyclerView
import com.renvivex.eclass.studentzone.ui.widget.GuidePopupWindow
import com.renvivex.eclass.studentzone.ui.widget.RecordTimeRecyclerView
import com.renvivex.eclass.studentzone.ui.widget.chart.InterfOnLineChartItemSelect
import com.renvivex.eclass.studentzone.ui.widget.chart.StudentRadarChart
import com.renvivex.eclass.studentzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.vo.zone.RadarItemVO

import kotlinx.android.synthetic.main.layout_study_data_interaction.view.*

class StudyInteractionDataView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) :
    ScrollView(context, attributeSet, style) {

    // One popup instance is shared by both guide buttons; initView only swaps its text before
    // showing it.
    private val popupWindow = GuidePopupWindow(context)

    // Set by the pager adapter when it builds page 0, so it stays null until that page is
    // instantiated; the radar observer updates it with a safe call.
    private var radarView: StudentRadarChart? = null

    internal val zoneViewModel: ZoneViewModel by viewModelDelegate(ZoneViewModel::class)

    init {
        // Lets the inflated content stretch to at least the ScrollView's height when it is shorter
        // than the viewport.
        isFillViewport = true
        // Adding the inflated layout as this ScrollView's child calls onViewAdded from inside this
        // call, before the next line runs.
        View.inflate(context, R.layout.layout_study_data_interaction, this)
        // Gives the pager a one-page adapter with no data and attaches its page listener once;
        // later adapters replace only the adapter, so the listener keeps working.
        initInteractionChart(listOf(), listOf())
    }

    // Runs during inflation in init. The lateinit recordAdapter has no initializer, so the value
    // assigned here is not overwritten when the remaining property initializers run after init.
    override fun onViewAdded(child: View?) {
        initView()
        recordAdapter = RecordTimeRecyclerView.Adapter(context)
        recyclerView_record.adapter = recordAdapter
        // Size the record list from the time list's on-screen position once it is laid out
        record_time_recycler_view.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Receives the x and y screen coordinates of the time list; only the y value
                    // at index 1 is used.
                    val location = intArrayOf(0, 0)
                    record_time_recycler_view.getLocationOnScreen(location).toString()
                    val listView = recyclerView_record
                    val layoutParams = listView.layoutParams
                    // Worked example: a time list at screen y 300, a toolbar dimension of 150 px
                    // and 10.67 dp converting to 32 px give a record list height of 482 px. The
                    // container gets the same height.
                    layoutParams.height = location[1] +
                            resources.getDimension(R.dimen.tool_bar_height).toInt() +
                            DensityUtils.dip2px(context, 10.67f)
                    val realHeight = layoutParams.height
                    recyclerView_record.layoutParams = layoutParams
                    val containerLayoutParams =
                        frame_layout_record_container.layoutParams
                    containerLayoutParams.height = realHeight
                    frame_layout_record_container.layoutParams = containerLayoutParams
                    // Removing the listener makes the sizing run once; otherwise each layoutParams
                    // change would cause another layout pass and fire this listener again.
                    record_time_recycler_view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        // Defers observer and listener setup to a later turn of the UI message queue, after
        // construction has finished.
        week_interaction_chart.post {
            // LiveData delivers its current value when the owner becomes active, so loadData can
            // run as soon as this observer is added, and runs again on every filter change.
            zoneViewModel.filterLiveData.observe(context as LifecycleOwner,
                Observer {
                    loadData()
                })
            week_interaction_chart.setChartItemSelectListener(object :
                InterfOnLineChartItemSelect {
                // With nothing selected, the date is cleared and the caption falls back to the
                // radar data's totalCount, or stays empty if that data is missing.
                override fun onNothingSelected() {
                    text_view_summary_date.text = ""
                    text_view_interaction_total.text = ""
                    val dataResource = zoneViewModel.filterInteractionRadarLiveData.value
                    if (dataResource?.data != null) {
                        text_view_interaction_total.text =
                            resources.getString(
                                R.string.interaction_total_count,
                                dataResource.data!!.totalCount
                            )
                    }
                }

                // A selected point shows its own interactionNum, and its dateInfo only when
                // hasData is true. An index with no entry falls back to the learning summary's
                // curWeekTotalCount, or to an empty caption.
                override fun onItemSelect(index: Int) {
                    val entry = week_interaction_chart.getEntity(index)
                    if (entry != null) {
                        text_view_interaction_total.text =
                            resources.getString(
                                R.string.interaction_total_count,
                                entry.interactionNum
                            )
                        text_view_summary_date.text = if (entry.hasData) entry.dateInfo else ""
                    } else {
                        text_view_summary_date.text = ""
                        val resource = zoneViewModel.filterLearningSummeryLiveData.value
                        if (resource?.data != null) {
                            text_view_interaction_total.text =
                                resources.getString(
                                    R.string.interaction_total_count,
                                    resource.data!!.curWeekTotalCount
                                )
                        } else {
                            text_view_interaction_total.text = ""
                        }

                    }
                }
            })
        }
    }

    // Observers are added on the first call only; later calls just request the data again.
    internal fun loadData() {
        // observersAdded is set before any observer is added, so a second call cannot register
        // duplicate observers that would each redraw the views.
        val firstLoad = !observersAdded
        observersAdded = true

        if (firstLoad) zoneViewModel.filterInteractionRadarLiveData.observe(
            context as LifecycleOwner,
            Observer {
                // Captions are cleared on every emission; statuses other than SUCCESS leave them
                // empty and do not change the chart or the pager.
                text_view_interaction_total.text = ""
                text_view_summary_date.text = ""
                // A null LiveData value throws here because of the non-null assertion.
                when (it!!.status) {
                    RepositoryData.Status.SUCCESS -> {
                        week_interaction_chart.buildChart(it.data!!.chartData)
                        text_view_interaction_total.text =
                            resources.getString(
                                R.string.interaction_total_count,
                                it.data!!.totalCount
                            )
                        radarView?.setData(it.data!!.actionRadarList)
                        // Without data the new adapter has one page, the radar, and the page
                        // pointer is hidden. With data it has two pages and the pointer is shown.
                        // Either way the pointer is reset to item 0 to match the new adapter's
                        // first page.
                        if (!it.data!!.hasData) {
                            view_pager_pointer_view.visibility = View.INVISIBLE
                            view_pager_pointer_view.setSelectItem(0)
                            interaction_view_pager.adapter =
                                InteractionAdapter(
                                    context,
                                    false,
                                    it.data!!.actionRadarList,
                                    it.data!!.actionSummaryList
                                )
                        } else {
                            interaction_view_pager.adapter =
                                InteractionAdapter(
                                    context,
                                    true,
                                    it.data!!.actionRadarList,
                                    it.data!!.actionSummaryList
                                )
                            view_pager_pointer_view.visibility = View.VISIBLE
                            view_pager_pointer_view.setSelectItem(0)
                        }
                    }
                }
            })

        zoneViewModel.getInteractionChartData(true)

        if (firstLoad) zoneViewModel.filterInteractionRecordLiveData.observe(context as LifecycleOwner,
            Observer {
                when (it!!.status) {
                    RepositoryData.Status.SUCCESS -> {
                        // True when no subject filter is set, and passed to the adapter as
                        // showSubjectGroup.
                        val showSubject =
                            zoneViewModel.filterSubjectCode.isNullOrEmpty()
                        it.data?.let { data ->
                            record_time_recycler_view.setData(data.timeList, data.limitedNum)
                            // The click listener captures this emission's data, so selecting a
                            // period reads records from the latest result; each emission replaces
                            // the previous listener.
                            record_time_recycler_view.setPeriodSelectListener(object :
                                InteractionRecordTimeRecyclerView.OnPeriodHeaderClickListener {
                                override fun onPeriodClick(position: Int) {
                                    val list = data.getRecordByTime(data.timeList[position])
                                    setRecordData(
                                        list,
                                        recordAdapter,
                                        showSubject
                                    )
                                }
                            })
                            // Shows the first period's records by default; an empty timeList shows
                            // the empty hint.
                            val list = data.timeList.getOrNull(0)?.let { data.getRecordByTime(it) }
                            setRecordData(list, recordAdapter, showSubject)
                        }
                    }
                }
            })
        zoneViewModel.getFilterInteractionRecord()
    }

    // Each popup opens beside its anchor, offset to the right by the anchor's measured width plus
    // 5 px and upward by a fixed number of pixels that differs per button.
    private fun initView() {
        layout_study_total_num.setOnClickListener {
            popupWindow.setText(context.getString(R.string.zone_learning_guide_2))
                .showAsDropDown(
                    layout_study_total_num,
                    layout_study_total_num.measuredWidth + 5,
                    -85
                )
        }
        layout_study_interaction.setOnClickListener {
            popupWindow.setText(context.getString(R.string.zone_learning_guide_3))
                .showAsDropDown(
                    layout_study_interaction,
                    layout_study_interaction.measuredWidth + 5,
                    -70
                )
        }
    }

    private fun initInteractionChart(itemsList: List<RadarItemVO>, actionSummaryList: List<Pair<String,String>>) {
        interaction_view_pager.adapter = InteractionAdapter(context, false, itemsList, actionSummaryList)
        interaction_view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Keeps the page-pointer indicator in step with the page that is shown.
                view_pager_pointer_view.setSelectItem(position)
            }
        })
    }

    // The pager shows one or two pages, and instantiateItem returns the page view itself as the
    // key object, which is why isViewFromObject compares by identity.
    inner class InteractionAdapter(
        val context: Context,
        private var hasData: Boolean,
        val list: List<RadarItemVO>,
        private  val summaryList: List<Pair<String, String>>
    ) : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view: View
            if (position == 0) {
                val themeColor = ResourcesCompat.getColor(resources, R.color.green, null)
                  // Every time page 0 is built, a new chart replaces the one in radarView, so
                  // later radar updates go to the chart currently shown.
                  radarView =
                    StudentRadarChart(context, list, themeColor, themeColor, R.array.interaction_type_name)
                view = radarView as StudentRadarChart
            } else {
                view = InteractionSummaryTable(context)
                view.setData(summaryList)
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            // Only the radar page exists when hasData is false; the summary table at position 1 is
            // never created.
            return if(hasData) 2 else 1
        }
    }

    // Null and empty lists both show the empty hint. The list is set INVISIBLE instead of GONE, so
    // it keeps its layout space.
    internal fun setRecordData(list: List<InteractionData.InteractionsItem>?, recordAdapter: RecordTimeRecyclerView.Adapter, showSubjectGroup: Boolean) {
        if (list == null || list.isEmpty()) {
            text_view_empty_view.setText(R.string.zone_empty_interaction_record)
            text_view_empty_view.setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.textHint,
                    null
                )
            )
            text_view_empty_view.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0,
                R.drawable.ic_empty,
                0,
                0
            )
            text_view_empty_view.visibility = View.VISIBLE
            recyclerView_record.visibility = View.INVISIBLE
        } else {
            recyclerView_record.visibility = View.VISIBLE
            text_view_empty_view.visibility = View.INVISIBLE
        }
        // The adapter receives the list even when it is null or empty, so rows from the previous
        // period or filter are replaced.
        recordAdapter.setData(list, showSubjectGroup)
    }

    private lateinit var recordAdapter: RecordTimeRecyclerView.Adapter

    // Guards loadData against adding its LiveData observers more than once. Its initializer runs
    // after init, so it must not be changed during construction; loadData runs only from the
    // posted callback.
    private var observersAdded = false

}
