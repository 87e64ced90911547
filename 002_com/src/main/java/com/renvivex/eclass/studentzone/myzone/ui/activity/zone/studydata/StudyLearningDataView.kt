/*
 * Shows a student's learning data in a scrolling panel: a weekly chart with a summary line, a
 * subject grasp progress ring and a list of weak chapters. Setup happens when the inflated content
 * is added. onViewAdded sets the click and layout listeners, then posts work that installs the
 * chart's selection listener and observes three LiveData sources from ZoneViewModel, with the
 * hosting Context cast to LifecycleOwner. The chart observer stores the entries and writes the
 * overall totals, and the selection callbacks show per-entry totals or fall back to those overall
 * totals. A change in the study data filter calls loadData, which reloads both the chart and the
 * chapter grasp.
 */
package com.renvivex.eclass.studentzone.myzone.ui.activity.zone.studydata

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ScrollView
import com.renvivex.eclass.studentzone.common.ViewModelDelegate
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.myzone.ui.widget.GuidePopupWindow
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.InterfOnLineChartItemSelect
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.model.StudyDataEntry
import com.renvivex.eclass.studentzone.myzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.repository.RepositoryData
import kotlinx.android.synthetic.main.layout_study_data_learning.view.*

class StudyLearningDataView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ScrollView(context, attrs, defStyleAttr) {
    private val zoneViewModelDelegate: ViewModelDelegate<ZoneViewModel> = viewModelDelegate(ZoneViewModel::class)
    private val zoneViewModel by zoneViewModelDelegate


    init {
        // Inflating here triggers onViewAdded before guidePopupWindow below is initialised,
        // because Kotlin runs initialisers in declaration order, so setupViews may only touch it
        // inside the click lambda.
        View.inflate(context, R.layout.layout_study_data_learning, this)
        // Makes the inflated content stretch to the viewport height when it is shorter than the
        // scroll area.
        isFillViewport = true
    }

    private var chartDataList: List<StudyDataEntry>? = null
    private val guidePopupWindow = GuidePopupWindow(context)
    // Called for each direct child added, so all the setup below runs once per added child.
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        setupViews()
        // Posting defers the listener and observer registration until after construction and
        // inflation have finished.
        week_study_chart.post {
            week_study_chart.setChartItemSelectListener(object : InterfOnLineChartItemSelect {
                override fun onItemSelected(position: Int) {
                    val selectedEntry = week_study_chart.getEntry(position)
                    // A null entry falls back to the overall totals from the latest chart value
                    // and clears the date.
                    if (selectedEntry == null) {
                        text_view_summary_date.text = ""
                        val chartVo = zoneViewModel.getCurrentLearningChart().value?.data

                        if (chartVo != null)
                            text_view_summary_detail.text = resources.getString(R.string.zone_learning_total_num,
                                chartVo.questionNum + chartVo.materialNum, chartVo.materialNum, chartVo.questionNum)
                        else
                            text_view_summary_detail.text = ""
                    } else {
                        // The format arguments are total, materials, questions; for example 3
                        // questions and 4 materials give 7, 4, 3.
                        text_view_summary_detail.text = resources.getString(R.string.zone_learning_total_num, selectedEntry.questionNum + selectedEntry.materialNum,
                            selectedEntry.materialNum, selectedEntry.questionNum)
                        // The date is shown only for entries flagged as having data.
                        text_view_summary_date.text = if (selectedEntry.hasData) selectedEntry.dateInfo else ""
                    }
                }

                // Clearing resets both texts, then restores the overall totals when chart data is
                // available.
                override fun onSelectionCleared() {
                    text_view_summary_detail.text = ""
                    text_view_summary_date.text = ""
                    val chartVo = zoneViewModel.getCurrentLearningChart().value?.data

                    if (chartVo != null)
                        text_view_summary_detail.text = resources.getString(R.string.zone_learning_total_num,
                            chartVo.questionNum + chartVo.materialNum, chartVo.materialNum, chartVo.questionNum)
                }
            })
            zoneViewModel.getCurrentLearningChart().observe(context as LifecycleOwner, Observer {
                text_view_summary_date.text = ""
                text_view_summary_detail.text = ""
                // Each emitted value must be non-null, or this throws; null data leaves both texts
                // empty and the chart unchanged.
                val chartVo = it!!.data

                if (chartVo != null) {
                    chartDataList = chartVo.chartDataList
                    week_study_chart.showEntries(chartDataList!!)
                    text_view_summary_detail.text = resources.getString(R.string.zone_learning_total_num,
                        chartVo.questionNum + chartVo.materialNum, chartVo.materialNum, chartVo.questionNum)
                }

            })

            zoneViewModel.getChapterGrasp().observe(context as LifecycleOwner, Observer {
                // Only SUCCESS updates the views; any other status, or a null value, leaves the
                // previous content showing.
                when (it?.status) {
                    RepositoryData.Status.SUCCESS -> {
                        val chapterGrasp = it!!.data!!
                        text_circle_progress_bar_subject_grasp.progress = chapterGrasp.grasp
                        val list = chapterGrasp.chapters
                        // A null or empty chapter list swaps the list for the empty hint, whose
                        // icon is placed above the text.
                        if (list.isNullOrEmpty()) {
                            text_view_empty_view.setText(R.string.zone_empty_weak_chapter)
                            text_view_empty_view.setTextColor(ResourcesCompat.getColor(context.resources, R.color.textHint, null))
                            text_view_empty_view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty, 0, 0)
                            text_view_empty_view.visibility = View.VISIBLE
                            chapter_grasp_view.visibility = View.GONE
                        } else {
                            text_view_empty_view.visibility = View.GONE
                            chapter_grasp_view.visibility = View.VISIBLE
                            chapter_grasp_view.setDataList(list)
                        }
                    }
                    else -> {
                    }
                }

            })

            // Any filter change reloads both data sets, which then arrive through the two
            // observers above.
            zoneViewModel.getStudyDataFilter().observe(context as LifecycleOwner, Observer {
                loadData()
            })
        }
    }

    private fun setupViews() {
        layout_study_total_num.setOnClickListener {
            // The popup sits measuredWidth + 5 px to the right of the anchor and 85 px above its
            // bottom edge.
            guidePopupWindow.setMessage(context.getString(R.string.zone_learning_guide_1))
                .showAsDropDown(layout_study_total_num, layout_study_total_num.measuredWidth + 5, -85)
        }
        // Stretch the chapter list from the weak label's screen position once the layout is ready
        chapter_grasp_view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val location = intArrayOf(0, 0)
                text_weak_label.getLocationOnScreen(location)
                Unit.toString()
                val layoutParams = chapter_grasp_view.layoutParams
                // Height is the label's screen Y plus the toolbar height plus 70 dp in pixels; for
                // example 900 + 168 + 210 (density 3) gives 1278 px.
                layoutParams.height = location[1] + context.resources.getDimension(R.dimen.tool_bar_height).toInt() + DensityUtils.dp2px(context, 70f)
                chapter_grasp_view.layoutParams = layoutParams
                // Removing the listener after the first layout keeps the height from being
                // recomputed on later passes.
                chapter_grasp_view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

    }

    private fun loadData() {
        zoneViewModel.loadLearningChart(true)
        zoneViewModel.loadChapterGrasp()
    }
}
