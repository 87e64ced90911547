/*
 * Shows one subject's study profile: a radar chart with paged dimension details, course totals,
 * weak knowledge points, and weekly study and interaction charts. Subject code and name come from
 * the fragment arguments. loadData subscribes to four ZoneViewModel results and fills views only
 * on SUCCESS, and refresh also adds the course outline totals. loadData runs again when the study
 * data filter or current user changes, and it recomputes stageCode and juniorMiddleSchoolMaths,
 * which click handlers and the dialog callback read later. Picking a weak point in WeakPointDialog
 * publishes a review task and, on success, opens the answer screen through Router.
 */
package com.renvivex.eclass.studentzone.myzone.ui.fragment

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.common.utils.showToast
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.router.Router
import com.renvivex.eclass.studentzone.myzone.ui.activity.KnowledgeGraphActivity
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.WeekStudyStatusActivity
import com.renvivex.eclass.studentzone.myzone.ui.dialog.WeakPointDialog
import com.renvivex.eclass.studentzone.myzone.ui.widget.ObservableScrollView
import com.renvivex.eclass.studentzone.myzone.ui.widget.StudentRadarChartView
import com.renvivex.eclass.studentzone.myzone.ui.widget.WeakKnowledgeItemGroup
import com.renvivex.eclass.studentzone.myzone.ui.widget.ZoneDisplayViewPager
import com.renvivex.eclass.studentzone.myzone.ui.widget.chart.WeekStudyChart
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseViewModel
import com.renvivex.eclass.studentzone.myzone.viewmodel.ZoneViewModel
import com.renvivex.eclass.studentzone.myzone.vo.zone.WeakKnowledgeItemVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.WeakKnowledgeVO

/**
 * Acts as listener for its own scroll view, radar chart, weak knowledge group, detail pager and
 * buttons, so every callback below reaches views through the fragment's root view.
 */
class CourseInfoFragment : RefreshableFragment(), ObservableScrollView.IScrollListener,
        StudentRadarChartView.ISelectionListener,
        ViewPager.OnPageChangeListener, WeakKnowledgeItemGroup.IItemClickListener, View.OnClickListener {

    companion object {
        private const val TAG = "CourseInfoFragment"
        const val KEY_SUBJECT_CODE = "subject_code"
        const val KEY_SUBJECT_NAME = "subject_name"
        /**
         * Compared with the view model's stage code and the subject code in loadData; both must
         * match to enable the weak point review flow.
         */
        const val JUNIOR_HIGH_SCHOOL = "CodeSchoolStage_1"
        const val MATH = "CodeCourseSubject_1"
    }

    /**
     * Last SUCCESS payload of getWeakKnowledge; showWeakPointDialog feeds its items to the dialog,
     * so the dialog stays empty until that load has succeeded.
     */
    private var weakKnowledgeVO: WeakKnowledgeVO? = null
    private var weakKnowledgeList: List<WeakKnowledgeItemVO>? = null
    /**
     * Built once in onViewCreated and stays null if the fragment had no context then, which is why
     * each use is null-checked.
     */
    internal var weakPointDialog: WeakPointDialog? = null
    internal var subjectCode = ""
    internal var subjectName = ""

    internal val zoneViewModel: ZoneViewModel by viewModelDelegate(ZoneViewModel::class)

    private val viewModel: ExerciseViewModel by viewModelDelegate(ExerciseViewModel::class)

    /**
     * Read only once, in onViewCreated, when it is attached to the time select button, so it must
     * be set before the view is created to take effect.
     */
    var showTimeDrawerListener: View.OnClickListener? = null

    /**
     * Refreshed from the view model on each loadData; a null value makes the weak knowledge
     * callback skip publishing.
     */
    internal var stageCode: String? = ""

    /**
     * Gates both the smart review button and item clicks, and is true only for the
     * JUNIOR_HIGH_SCHOOL stage with the MATH subject.
     */
    private var juniorMiddleSchoolMaths = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Missing arguments leave both values as empty strings rather than null, so later calls
        // always get a non-null code.
        subjectCode = arguments?.getString(KEY_SUBJECT_CODE) ?: ""
        subjectName = arguments?.getString(KEY_SUBJECT_NAME) ?: ""
        return inflater.inflate(R.layout.fragment_user_course, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dialog is created before any click handler can open it.
        weakPointDialog = context?.let { WeakPointDialog(it) }
        view.findViewById<ObservableScrollView>(R.id.detailScrollView).listener = this
        // This uses the same fade formula as onScrollChanged, so a view rebuilt with a restored
        // scroll offset starts at the matching alpha instead of fully opaque.
        view.post {
            // Deferred with post because height is 0 before layout; the check stops a division by
            // zero. Example: height 200 and restored scrollY 50 give alpha 0.75.
            val titleHeight = view.findViewById<LinearLayout>(R.id.courseTitleView).height
            if (titleHeight > 0) view.findViewById<View>(R.id.titleBgView).alpha = 1 - view.findViewById<ObservableScrollView>(R
                    .id.detailScrollView).scrollY.toFloat() / titleHeight
        }
        // Selection must be enabled for onSelect to fire when the user taps a dimension.
        view.findViewById<StudentRadarChartView>(R.id.courseRadarChartView).enableSelection()
        view.findViewById<StudentRadarChartView>(R.id.courseRadarChartView).listener = this
        view.findViewById<WeakKnowledgeItemGroup>(R.id.weakKnowledgeItemGroup).listener = this
        // Passing null here leaves the button with no click action.
        view.findViewById<TextView>(R.id.studyInfoTimeSelectButton).setOnClickListener(showTimeDrawerListener)
        view.findViewById<LinearLayout>(R.id.checkCurrentStudyTaskButton).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.checkCurrentInteractionButton).setOnClickListener(this)
        // Banner image is chosen by subject code alone, so it is set immediately without waiting
        // for data.
        view.findViewById<ImageView>(R.id.courseIcDisplayView).setImageResource(zoneViewModel
                .getSubjectBackgroundResource(subjectCode))
        // 订阅雷达图时间筛选
        zoneViewModel.getStudyDataFilter().observe(this, Observer { loadData() })
        // Runs after the filter subscription is set up, so the first data load and any
        // filter-driven reload use the same loadData path.
        refresh()
        // the stage code comes with the student's record, which may arrive after the first load
        zoneViewModel.getCurrentUser().observe(this, Observer { if (it?.data != null) loadData() })
    }

    /**
     * Reloads every data section through loadData and also fetches the course outline totals,
     * which only this method requests.
     */
    fun refresh() {
        loadData()
        // Non-SUCCESS results are ignored, so the previous counts stay on screen while loading or
        // after an error.
        zoneViewModel.getCourseOutline(subjectCode).observe(this, Observer { result ->
            if (result?.status == RepositoryData.Status.SUCCESS) {
                result.data?.let { data ->
                    view!!.findViewById<TextView>(R.id.taskCountView).text = StringUtils.formatCount(data.taskNum)
                    view!!.findViewById<TextView>(R.id.answerCountView).text = StringUtils.formatCount(data.answerNum)
                    view!!.findViewById<TextView>(R.id.resourceCountView).text = StringUtils
                            .formatCount(data.materialNum)
                    // Study time is shown through StringUtils.toDisplayHour, while the other three
                    // totals use formatCount.
                    view!!.findViewById<TextView>(R.id.timeCostView).text = StringUtils.toDisplayHour(data.studyTime)
                }
            }
        })
    }

    /**
     * Stage code is read before any request, so the flag used by the weak knowledge observer below
     * reflects the current user.
     */
    private fun loadData() {
        stageCode = zoneViewModel.getStageCode()
        juniorMiddleSchoolMaths = stageCode == JUNIOR_HIGH_SCHOOL && subjectCode == MATH
        // Each of the four requests below is observed separately, so the sections fill in as each
        // result arrives and in no fixed order.
        zoneViewModel.getCourseSituation(subjectCode)
                .observe(this, Observer { result ->
                    when (result?.status) {
                        RepositoryData.Status.SUCCESS -> {
                            result.data?.let { subjectSituationVO ->
                                view!!.findViewById<TextView>(R.id.studyInfoTimeSelectButton).text =
                                        zoneViewModel.getWeeklyOutlineTitle(resources)
                                view!!.findViewById<StudentRadarChartView>(R.id.courseRadarChartView)
                                        .setData(subjectSituationVO.chartVO)
                                // Builds one detail page per dimension in list order, so page
                                // index matches the radar chart's selection index that onSelect
                                // passes on.
                                var views = subjectSituationVO.dimensionDetailsVOs.map {
                                    val view = View.inflate(activity!!, R.layout.view_subject_situation_detail, null)
                                    view.findViewById<View>(R.id.icView).setBackgroundResource(it.icRes)
                                    view.findViewById<TextView>(R.id.subjectSituationLevelTextView).setBackgroundResource(it
                                            .bgRes)
                                    view.findViewById<TextView>(R.id.subjectSituationLevelTextView).setTextColor(it
                                            .textColor)
                                    view.findViewById<TextView>(R.id.subjectSituationLevelTextView).text = it
                                            .levelOutline
                                    view.findViewById<TextView>(R.id.subjectSituationDetailTextView).text = it
                                            .levelDetails
                                    view
                                }
                                // For unsupported subjects the knowledge chart button gets no
                                // click listener and its text and indicator keep their layout
                                // visibility.
                                if (zoneViewModel.isSubjectSupported(subjectCode)) {
                                    view!!.findViewById<LinearLayout>(R.id.checkKnowledgeChartButton)
                                            .setOnClickListener(this)
                                    view!!.findViewById<TextView>(R.id.checkKnowledgeTextView).visibility =
                                            View.VISIBLE
                                    view!!.findViewById<View>(R.id.checkKnowledgeIndicatorView).visibility =
                                            View.VISIBLE
                                }
                                // The listener is always set, but the button only becomes visible
                                // in the weak knowledge observer for junior middle school maths.
                                view!!.findViewById<TextView>(R.id.smartReviewTextView)
                                        .setOnClickListener(this)
                                // Pages go to the pager after the radar chart data is set; auto
                                // scroll and the page listener follow.
                                view!!.findViewById<ZoneDisplayViewPager>(R.id.studyInfoViewPager).addViews(views)
                                view!!.findViewById<ZoneDisplayViewPager>(R.id.studyInfoViewPager)
                                        .autoScroll = true
                                view!!.findViewById<ZoneDisplayViewPager>(R.id.studyInfoViewPager)
                                        .listener = this
                            }
                        }
                    }
                })
        // Three outcomes: a non-empty list shows the item group, while an empty list shows the
        // empty message with the im_nice image when answerNum is non-zero and im_none when it is
        // zero.
        zoneViewModel.getWeakKnowledge(subjectCode)
                .observe(this, Observer { result ->
                    when (result?.status) {
                        RepositoryData.Status.SUCCESS -> {
                            result.data?.let { data ->
                                weakKnowledgeVO = data
                                weakKnowledgeList = data.items
                                if (data.items.isNotEmpty()) {
                                    view!!.findViewById<WeakKnowledgeItemGroup>(R.id.weakKnowledgeItemGroup)
                                            .visibility = View.VISIBLE
                                    view!!.findViewById<TextView>(R.id.weakKnowledgeEmpty).visibility = View.GONE
                                    view!!.findViewById<WeakKnowledgeItemGroup>(R.id.weakKnowledgeItemGroup)
                                            .setData(data.items)
                                    // This only ever sets VISIBLE; nothing here hides the button
                                    // again.
                                    if (juniorMiddleSchoolMaths) {
                                        view!!.findViewById<TextView>(R.id.smartReviewTextView).visibility =
                                                View.VISIBLE
                                    }
                                } else {
                                    // Both empty branches use the same text and differ only in the
                                    // top drawable.
                                    if (data.answerNum != 0) {
                                        view!!.findViewById<TextView>(R.id.weakKnowledgeEmpty).visibility =
                                                View.VISIBLE
                                        view!!.findViewById<WeakKnowledgeItemGroup>(R.id.weakKnowledgeItemGroup)
                                                .visibility = View.GONE
                                        view!!.findViewById<TextView>(R.id.weakKnowledgeEmpty).setText(R.string
                                                .knowledge_learn_well_math)
                                        view!!.findViewById<TextView>(R.id.weakKnowledgeEmpty)
                                                .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.im_nice, 0, 0)
                                    } else {
                                        view!!.findViewById<TextView>(R.id.weakKnowledgeEmpty).visibility =
                                                View.VISIBLE
                                        view!!.findViewById<WeakKnowledgeItemGroup>(R.id.weakKnowledgeItemGroup)
                                                .visibility = View.GONE
                                        view!!.findViewById<TextView>(R.id.weakKnowledgeEmpty).setText(R.string
                                                .knowledge_learn_well_math)
                                        view!!.findViewById<TextView>(R.id.weakKnowledgeEmpty)
                                                .setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.im_none, 0, 0)
                                    }
                                }
                            }
                        }
                    }
                })
        // Weekly study count, the material and question detail string, and the chart entries all
        // come from the same result.
        zoneViewModel.getLearningSummeryWithSubjectCode(subjectCode).observe(this,
                Observer { result ->
                    when (result?.status) {
                        RepositoryData.Status.SUCCESS -> {
                            result.data?.let { data ->
                                view!!.findViewById<TextView>(R.id.weeklyStudyCountView).text =
                                        data.curWeekTotalCount.toString()
                                view!!.findViewById<TextView>(R.id.weeklyStudyDetailView).text = resources.getString(
                                        R.string.weekly_study_detail, data.materialNum, data.questionNum)
                                view!!.findViewById<WeekStudyChart>(R.id.week_study_chart).showEntries(data.getChartData())
                            }
                        }
                    }
                })
        // Fills the interaction block the same way as the study block, with total count, status
        // summary text and chart entries.
        zoneViewModel.getInteractionSummeryWithSubjectCode(subjectCode).observe(this,
                Observer { result ->
                    when (result?.status) {
                        RepositoryData.Status.SUCCESS -> {
                            result.data?.let { data ->
                                view!!.findViewById<TextView>(R.id.weeklyInteractionCountView).text =
                                        data.totalCount.toString()
                                view!!.findViewById<TextView>(R.id.weeklyInteractionDetailView).text = data
                                        .statusSummary
                                view!!.findViewById<WeekStudyChart>(R.id.weekInteractionChart).showEntries(data
                                        .getChartData())
                            }
                        }
                    }
                })
    }

    /**
     * Radar selection drives the detail pager, using the position unchanged because pages were
     * built in dimension order.
     */
    override fun onSelect(position: Int) {
        view!!.findViewById<ZoneDisplayViewPager>(R.id.studyInfoViewPager).setSelection(position)
    }

    /**
     * Fades the title background as content scrolls. Example: title height 200 and y 100 give
     * alpha 0.5; y 200 gives 0.
     */
    override fun onScrollChanged(y: Int) {
        view!!.findViewById<View>(R.id.titleBgView).alpha =
                1 - y.toFloat() / view!!.findViewById<LinearLayout>(R.id.courseTitleView).height
    }

    /**
     * Pager events are accepted but produce no action.
     */
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    /**
     * Item clicks from the weak knowledge group do nothing unless the junior middle school maths
     * flag is set.
     */
    override fun onClick(position: Int) {
        if (juniorMiddleSchoolMaths) {
            FridayUtil.trackEvent("knowledge_poin_review_poin_click_pad")
            showWeakPointDialog(position)
        }
    }

    /**
     * Shows the dialog, then initialises it with the loaded weak items and the index to focus; the
     * smart review button passes the default -1.
     */
    private fun showWeakPointDialog(join: Int? = -1) {
        if (weakPointDialog != null) weakPointDialog!!.setCancelable(true)
        if (weakPointDialog != null) weakPointDialog!!.show()
        // Without loaded weak knowledge the dialog is still shown but is not initialised.
        if (weakKnowledgeVO != null && weakKnowledgeVO!!.items != null && weakPointDialog != null)
            weakPointDialog!!.init(weakKnowledgeVO!!.items!!, join, weakKnowledgeSelectCallBack)
    }

    /**
     * Handles a chosen knowledge point: hides the dialog's smart review state, publishes a review
     * task, and on the result either opens the exercise screen or shows an error toast.
     */
    private val weakKnowledgeSelectCallBack: WeakPointDialog.SelectKnowledgeCallBack = object : WeakPointDialog
    .SelectKnowledgeCallBack {
        override fun onKnowledgeSelected(itemKnowledgeItemVO: WeakKnowledgeItemVO, hasLoadingView: Boolean) {
            if (hasLoadingView && weakPointDialog != null) weakPointDialog!!.hideSmartReview()
            // Converts a percentage to a fraction for the request. Example: percentage 85 gives
            // rate 0.85.
            var rate = itemKnowledgeItemVO.percentage.div(100f)
            // Publishing needs a stage code; with none, the smart review state stays hidden
            // because no result ever restores it.
            stageCode?.let { code ->
                zoneViewModel.publishWeakKnowledgeReviewTask(itemKnowledgeItemVO.knowledge, itemKnowledgeItemVO
                        .knowledgeId, subjectCode, code, rate).observe(this@CourseInfoFragment,
                        Observer<RepositoryData<String>> { repositoryData ->
                            if (repositoryData?.status == RepositoryData.Status.SUCCESS) {
                                // The tracking event carries the knowledge name as its property.
                                FridayUtil.trackEventWithProps("knowledge_poin_review_start_click_pad",
                                        mapOf(FridayConstants.FridayEventProps.judge to itemKnowledgeItemVO.knowledge))
                                activity?.let {
                                    // The returned data is passed as the task for the answer
                                    // screen; if Router.exercise is null no screen opens, but the
                                    // dialog still closes below.
                                    Router.exercise?.startAnswerQuestionActivity(it, repositoryData.data!!, false, 6, true,
                                            subjectName, isFromAnswer = true)
                                }
                                // Smart review state is restored before dismissing, so it matches
                                // the state the dialog had before the request.
                                if (hasLoadingView && weakPointDialog != null) weakPointDialog!!.showSmartReview()
                                if (weakPointDialog != null) weakPointDialog!!.dismiss()
                            } else if (repositoryData?.status == RepositoryData.Status.ERROR) {
                                // Two specific status codes get their own messages; any other
                                // error shows the generic load error. The dialog stays open so the
                                // user can pick again.
                                if (repositoryData.statusCode == 6106)
                                    activity?.showToast(R.string.cannot_find_review_task)
                                else if (repositoryData.statusCode == 6475)
                                    activity?.showToast(R.string.cannot_find_knowledge)
                                else
                                    activity?.showToast(R.string.load_error)
                                if (hasLoadingView && weakPointDialog != null) weakPointDialog!!.showSmartReview()
                            }
                        })
            }
        }
    }

    /**
     * Routes clicks from the buttons this fragment registered itself on; other ids are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.checkKnowledgeChartButton -> {
                FridayUtil.trackEvent("pad_zone_knowledge_map_click")
                KnowledgeGraphActivity.start(activity!!)
            }
            R.id.checkCurrentInteractionButton -> {
                // The subject is stored on the view model before the activity starts; the two
                // buttons differ only in the number passed to start.
                zoneViewModel.setSubject(subjectCode, subjectName)
                WeekStudyStatusActivity.start(context!!, 1)
            }
            R.id.checkCurrentStudyTaskButton -> {
                zoneViewModel.setSubject(subjectCode, subjectName)
                WeekStudyStatusActivity.start(context!!, 0)
            }
            // Opens the dialog with no focused item, using the default index.
            R.id.smartReviewTextView -> {
                FridayUtil.trackEvent("knowledge_poin_review_button_click_pad")
                showWeakPointDialog()
            }
        }
    }
}
