/*
 * Shows a scrolling learning-statistics panel: a weekly chart with a summary line of material and
 * question counts, a subject grasp progress ring, and either a weak-chapter list or an empty
 * placeholder. Once the inflated layout is added, setup waits for the chart's posted message, then
 * attaches a chart selection listener and three live data observers from the view model. Each
 * change of the filter live data calls loadData, which requests both the summary and the chapter
 * grasp. Their observers then refill the views. The chart listener and the summary observer write
 * the same two summary text views.
 */
package com.renvivex.eclass.studentzone.ui.activity.zone.studydata

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ScrollView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.ui.widget.GuidePopupWindow
import com.renvivex.eclass.studentzone.ui.widget.chart.InterfOnLineChartItemSelect
import com.renvivex.eclass.studentzone.ui.widget.chart.model.StudyDataEntry
import com.renvivex.eclass.studentzone.viewmodel.ZoneViewModel
import kotlinx.android.synthetic.main.layout_study_data_learning.view.*

class StudyLearningDataView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) : ScrollView(context, attributeSet, style) {

    // Source of the three live data streams observed below and of the two load requests made in
    // loadData.
    private val zoneViewModel: ZoneViewModel by viewModelDelegate(ZoneViewModel::class)

    // One popup instance, reused on every tap of the total-count layout.
    private val popupWindow: GuidePopupWindow

    init {
        // Inflating with this as root adds the child and so calls onViewAdded before popupWindow
        // is assigned. initView only reads popupWindow inside the click lambda, so it is set by
        // the time a tap happens.
        View.inflate(context, R.layout.layout_study_data_learning, this)
        popupWindow = GuidePopupWindow(context)
        // Stretches the content to the full viewport height when it is shorter than the screen.
        isFillViewport = true
    }

    // Last chart entries taken from the summary observer and passed to buildChart.
    private var listData: List<StudyDataEntry>? = null
    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        initView()
        // Deferred via post so the chart and the other inflated views exist before the listener
        // and observers are attached.
        week_study_chart.post {

            week_study_chart.setChartItemSelectListener(object : InterfOnLineChartItemSelect {
                override fun onItemSelect(index: Int) {
                    // A null entity means the index has no entry. The summary line then falls back
                    // to the overall totals held in the summary live data's current value.
                    val item = week_study_chart.getEntity(index)
                    if (item == null) {
                        text_view_summary_date.text = ""
                        //否则显示汇总的数据
                        val repositoryData = zoneViewModel.getFilterLearningSummeryLiveData().value
                        if (repositoryData?.data != null) {
                            text_view_summary_detail.text = getResources().getString(R.string.zone_learning_total_num,
                                repositoryData.data!!.materialNum + repositoryData.data!!.questionNum, repositoryData.data!!.materialNum, repositoryData.data!!.questionNum)
                        } else {
                            text_view_summary_detail.text = ""
                        }
                        return
                    }


                    // Format args are total, materials, questions: materialNum 3 and questionNum 5
                    // give 8, 3, 5.
                    text_view_summary_detail.text = getResources().getString(R.string.zone_learning_total_num,
                        item.materialNum + item.questionNum, item.materialNum, item.questionNum)
                    // The date is shown only for entries flagged as having data; the counts line
                    // is filled either way.
                    if (item.hasData) {
                        text_view_summary_date.text = item.dateInfo
                    } else {
                        text_view_summary_date.text = ""
                    }
                }

                // Deselecting clears both lines and then restores the overall totals, if the
                // summary live data holds data.
                override fun onNothingSelected() {
                    text_view_summary_detail.text = ""
                    text_view_summary_date.text = ""
                    val repositoryData = zoneViewModel.getFilterLearningSummeryLiveData().value
                    if (repositoryData?.data != null) {
                        text_view_summary_detail.text = getResources().getString(R.string.zone_learning_total_num,
                            repositoryData.data!!.materialNum + repositoryData.data!!.questionNum, repositoryData.data!!.materialNum, repositoryData.data!!.questionNum)
                    }

                }
            })

            // The hosting context must be a LifecycleOwner, or the cast throws. The !! throws if a
            // null value is delivered. Both summary lines are reset before the chart is rebuilt.
            zoneViewModel.getFilterLearningSummeryLiveData().observe(context as LifecycleOwner, Observer { repositoryData ->
                text_view_summary_date.text = ""
                text_view_summary_detail.text = ""
                val value = repositoryData!!.data
                if (value != null) {
                    listData = value.chartData
                    week_study_chart.buildChart(listData!!)
                    text_view_summary_detail.text = getResources().getString(R.string.zone_learning_total_num,
                        value.materialNum + value.questionNum, value.materialNum, value.questionNum)
                }
            })

            // Only SUCCESS updates the ring and chapter list; any other status leaves the previous
            // content on screen.
            zoneViewModel.getFilterChapterGraspLiveData().observe(context as LifecycleOwner, Observer { resData ->
                when (resData?.status) {
                    RepositoryData.Status.SUCCESS -> {
                        text_circle_progress_bar_subject_grasp.setProgress(resData.data!!.grasp)
                        val chapters = resData.data!!.chapters
                        // A null or empty chapter list shows the placeholder text with hint color
                        // and icon, and hides the chapter view.
                        if (chapters == null || chapters.isEmpty()) {
                            text_view_empty_view.setText(R.string.zone_empty_weak_chapter)
                            text_view_empty_view.setTextColor(ResourcesCompat.getColor(context.resources, R.color.textHint, null))
                            text_view_empty_view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty, 0, 0)
                            text_view_empty_view.visibility = View.VISIBLE

                            chapter_grasp_view.visibility = View.GONE
                        } else {
                            text_view_empty_view.visibility = View.GONE
                            chapter_grasp_view.visibility = View.VISIBLE
                            chapter_grasp_view.setDataList(resData.data!!.chapters)
                        }
                    }
                    else -> {
                    }
                }
            })

            // Any filter change reloads both the summary and the chapter grasp data.
            zoneViewModel.getFilterLiveData().observe(context as LifecycleOwner, Observer {
                loadData()
            })
        }
    }

    private fun initView() {
        layout_study_total_num.setOnClickListener {
            // Offsets are raw pixels: 5 past the layout's right edge and 85 up from its bottom.
            popupWindow.setText(context.getString(R.string.zone_learning_guide_1)).showAsDropDown(layout_study_total_num, layout_study_total_num.measuredWidth+5, -85)
        }
        // One-shot listener: it removes itself after the first global layout, so the height is set
        // only once.
        chapter_grasp_view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val location = IntArray(2)
                //层级view 上边距位置
                text_weak_label.getLocationOnScreen(location).toString()
                //这里不知道为啥,一定要加上这个高度才是完美的背景贴合
                val layoutParams = chapter_grasp_view.layoutParams
                // Height is the label's screen y plus the toolbar dimension plus 70dp in pixels: y
                // 600, toolbar 112 and density 2 give 600 + 112 + 140 = 852.
                layoutParams.height = location[1] + context.resources.getDimension(R.dimen.tool_bar_height).toInt() + DensityUtils.dip2px(context, 70f)
                chapter_grasp_view.layoutParams = layoutParams
                chapter_grasp_view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    // Results arrive asynchronously through the summary and chapter grasp observers set up in
    // onViewAdded.
    private fun loadData() {
        zoneViewModel.getLearningSummery(true)
        zoneViewModel.getFilterChapterGrasp()
    }
}
