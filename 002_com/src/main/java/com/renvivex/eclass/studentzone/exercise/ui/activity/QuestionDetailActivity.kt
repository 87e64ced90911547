package com.renvivex.eclass.studentzone.exercise.ui.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.text.TextPaint
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvivex.eclass.libexam.bannerdynamiceffect.ElasticIndicator
import com.renvivex.eclass.studentzone.activity.SecondaryBaseActivity
import com.renvivex.eclass.studentzone.common.addLoadErrorView
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.addNetworkErrorView
import com.renvivex.eclass.studentzone.common.removeErrorView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.dialog.ExerciseDetailDialog
import com.renvivex.eclass.studentzone.exercise.ui.fragment.ExerciseReportFragment
import com.renvivex.eclass.studentzone.exercise.ui.widget.ItemPickView
import com.renvivex.eclass.studentzone.exercise.viewmodel.ErrorReasonViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseQuestionViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseReportDetailViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.RecommendAnswerViewModel
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseReportOutlineVO
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.router.Router
import com.renvivex.eclass.studentzone.widget.resource.audio.RecordVoicePlayer

class QuestionDetailActivity : SecondaryBaseActivity(), ItemPickView.IPickChangedListener,
    ViewPager.OnPageChangeListener {

    private lateinit var taskId: String
    private lateinit var contentView: FrameLayout
    private lateinit var centralLayout: FrameLayout
    private lateinit var itemPickViewLayout: RelativeLayout
    private lateinit var itemPickView: ItemPickView
    private var hasRecommendId = false
    private var viewPager: ViewPager? = null

    private val exerciseStatisticsViewModel: ExerciseReportDetailViewModel by viewModelDelegate(ExerciseReportDetailViewModel::class)
    private val recommendAnswerViewModel: RecommendAnswerViewModel by viewModelDelegate(RecommendAnswerViewModel::class)
    private val taskViewModel: ExerciseQuestionViewModel by viewModelDelegate(ExerciseQuestionViewModel::class)
    private val errorReasonViewModel: ErrorReasonViewModel by viewModelDelegate(ErrorReasonViewModel::class)

    private val fragments = mutableListOf<ExerciseReportFragment>()

    private lateinit var indicatorView: ElasticIndicator
    private lateinit var adapter: FragmentStatePagerAdapter

    private var reloadOnShowDataDialog = false
    private var subjectName = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cleared before any load so question data cached from an earlier task is not shown for
        // this one.
        taskViewModel.clearQuestionCache()
        // taskId is required. startWithExtras always puts it.
        taskId = intent.getStringExtra("taskId")
        intent?.getStringExtra("subject_name")?.let {
            subjectName = it
            exerciseStatisticsViewModel.questionId = subjectName
        }

        val recommendId = intent.getStringExtra("recommend_id")
        // A null, empty or blank id counts as no recommendation. The raw value is still passed to
        // setResId below.
        if (!recommendId.isNullOrBlank()) {
            hasRecommendId = true
        }
        setupViewPager()
        observeViewModels()

        exerciseStatisticsViewModel.taskId = taskId
        exerciseStatisticsViewModel.resId = recommendId
        exerciseStatisticsViewModel.loadData(taskId)
    }

    private fun setupViewPager() {
        adapter = ViewPagerAdapter(supportFragmentManager)
        // getBodyView must already have created viewPager. If it is still null, no adapter is
        // attached and no page ever shows.
        viewPager?.adapter = adapter
    }


    private fun observeViewModels() {
        exerciseStatisticsViewModel.outlineData.observe(this, Observer { onOutlineDataChanged(it) })

        // The question order comes from allResultData. If that list is not loaded yet, or lacks
        // the id, no recommended answers are requested.
        recommendAnswerViewModel.resultLiveData.observe(this, Observer { questionId ->
            questionId?.let {
                val resultData = exerciseStatisticsViewModel.allResultData.value?.find {
                    it.questionId == questionId
                }
                resultData?.let {
                    exerciseStatisticsViewModel.loadRecommendAnswers(exerciseStatisticsViewModel.taskId, questionId, it.questionOrder)
                }
            }
        })
    }

    private fun onOutlineDataChanged(data: RepositoryData<ExerciseReportOutlineVO>?) {
        // Removed on every status. LOADING adds it back, so at most one loading view is present.
        contentView.removeLoadingView()
        when (data?.status) {
            RepositoryData.Status.SUCCESS -> {
                data.data?.let { statisticsVO ->
                    reloadOnShowDataDialog = statisticsVO.reloadOnShowDataDialog
                    showOutlineCounts(statisticsVO)
                    if (statisticsVO.showDialog) {
                        showDetailDialog()
                    }
                }
            }
            RepositoryData.Status.LOADING -> {
                contentView.addLoadingView()
            }
            RepositoryData.Status.ERROR -> {
                // Only the "network_error" message gets the network view. Any other error gets the
                // generic one. Both retry the same way.
                when (data.message) {
                    "network_error" -> contentView.addNetworkErrorView {
                        retryLoadData()
                    }
                    else -> contentView.addLoadErrorView {
                        retryLoadData()
                    }
                }
            }
        }
    }

    private fun showOutlineCounts(statisticsVO: ExerciseReportOutlineVO) {
        exerciseStatisticsViewModel.allResultData.value = statisticsVO.allList
        exerciseStatisticsViewModel.rightResultData.value = statisticsVO.rightList
        exerciseStatisticsViewModel.wrongResultData.value = statisticsVO.wrongList
        exerciseStatisticsViewModel.queryResultData.value = statisticsVO.queryList

        // Tabs are built only on the first successful outline. Later reloads, such as the one from
        // the detail button, refresh the four result lists and the adapter but keep the existing
        // tabs and header.
        if (fragments.isEmpty()) {
            fragments.add(TotalExerciseFragment())
            // With fewer than two questions there is only the total page, so the header shows a
            // plain title instead of the category picker.
            if (statisticsVO.total < 2) {
                showEmptyReportTitle()
            } else {
                if (Router.studyTask?.isTaskEnabled(this) == true) {
                    showReportWithQuery(
                        statisticsVO.total,
                        statisticsVO.right,
                        statisticsVO.wrong,
                        statisticsVO.query
                    )
                    fragments.add(RightExerciseFragment())
                    fragments.add(WrongExerciseFragment())
                    fragments.add(QueryExerciseFragment())
                } else {
                    showReportWithoutQuery(statisticsVO.total, statisticsVO.right, statisticsVO.wrong)
                    fragments.add(RightExerciseFragment())
                    fragments.add(WrongExerciseFragment())
                }
            }
        }
        adapter.notifyDataSetChanged()
        // removeExtra makes the launch-time dialog open once. A later outline reload finds the
        // flag gone and skips it.
        if (intent.getBooleanExtra("showDetailDialog", false)) {
            showDetailDialog(false, intent.getIntExtra("show_star", -1))
            intent.removeExtra("showDetailDialog")
        }
    }

    /**
     * Retry clears the error view, then calls the four loaders directly rather than going through
     * loadData.
     */
    private fun retryLoadData() {
        contentView.removeErrorView()
        exerciseStatisticsViewModel.loadCorrectResults(taskId)
        exerciseStatisticsViewModel.loadItemDetails(taskId)
        exerciseStatisticsViewModel.loadStatistics(taskId)
        exerciseStatisticsViewModel.loadBaseInfo(taskId)
    }

    override fun getCenterView(): View {
        centralLayout = FrameLayout(this)
        centralLayout.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // Lets the picker and indicator draw beyond this layout's bounds.
        centralLayout.clipChildren = false
        centralLayout.clipToPadding = false

        return centralLayout
    }

    override fun getRightView(): View {
        val textView = TextView(this)
        textView.setText(R.string.question_exercise_detail)

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.67f)
        textView.setTextColor(resources.getColor(R.color.black_61))
        textView.setOnClickListener {
            // When the outline says a reload is needed, the dialog is not shown here. It opens
            // from onOutlineDataChanged once the reloaded data arrives with showDialog set.
            if (reloadOnShowDataDialog) {
                exerciseStatisticsViewModel.loadData(taskId, true)
            } else {
                showDetailDialog()
            }
            val eventProps = mapOf<String, Any>(
                FridayConstants.FridayEventProps.subject to subjectName
            )
            FridayUtil.trackEventWithProps("pad_task_details_report_details_click", props = eventProps)
        }

        textView.gravity = Gravity.CENTER
        textView.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )

        return textView
    }

    override fun getBodyView(): View {
        contentView = FrameLayout(this)
        viewPager = ViewPager(this).apply {
            id = R.id.exercise_report_view_pager
            // Keeps up to three pages on each side of the current one. With at most four tabs,
            // every report page stays alive while swiping.
            offscreenPageLimit = 3
            setBackgroundColor(Color.WHITE)
        }
        contentView.addView(viewPager)

        return contentView
    }

    override fun getExtraLayoutRes(): Int? {
        return null
    }

    override fun getStatusBarColor(): Int {
        return Color.WHITE
    }

    private fun showEmptyReportTitle() {
        centralLayout.removeAllViews()

        val textView = TextView(this)
        textView.setText(R.string.exercise_report)

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.33f)
        textView.setTextColor(resources.getColor(R.color.black_49))
        val textPaint: TextPaint = textView.paint
        textPaint.isFakeBoldText = true

        // The plain title wraps its height. The picker variants below switch the same layout to
        // MATCH_PARENT.
        centralLayout.layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        centralLayout.addView(textView)
    }

    private fun showReportWithQuery(total: Int, right: Int, wrong: Int, query: Int) {
        centralLayout.removeAllViews()
        // Replaces any earlier header content before the picker is inflated.
        centralLayout.layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT
        //开始向内容区域添加item切换栏
        itemPickViewLayout = LayoutInflater.from(this)
            .inflate(R.layout.exercise_report_items_layout, null) as RelativeLayout
        itemPickView = itemPickViewLayout.findViewById(R.id.question_category_picker)
        val itemContents =
            resources.getStringArray(R.array.exercise_report_category_list)
        itemPickView.setContents(itemContents)
        // The order must match the category string array and the fragment list: 0 total, 1 right,
        // 2 wrong, 3 query. Index i of the picker selects page i.
        val statisticsContents = Array(4) { "" }
        statisticsContents[0] = resources.getString(R.string.total_count, total)
        statisticsContents[1] = resources.getString(R.string.total_right_count, right)
        statisticsContents[2] = resources.getString(R.string.total_wrong_count, wrong)
        statisticsContents[3] = resources.getString(R.string.total_wrong_query, query)
        itemPickView.updateContents(statisticsContents)
        centralLayout.addView(itemPickViewLayout)


        itemPickView.setPickChangedListener(this)

        viewPager?.addOnPageChangeListener(this)
        indicatorView = itemPickViewLayout.findViewById(R.id.indicator_view)
        itemPickView.indicatorView = indicatorView
        indicatorView.bindTabContainer(itemPickView, 0)
        indicatorView.visibility = View.VISIBLE
        // Only the query count follows queryResultData live, using the list size. The other three
        // counts stay at the values passed in when the tabs were built.
        exerciseStatisticsViewModel.queryResultData.observe(this, Observer {
            it?.let {
                itemPickView.updateContents(
                    arrayOf(
                        resources.getString(R.string.total_count, total),
                        resources.getString(R.string.total_right_count, right),
                        resources.getString(R.string.total_wrong_count, wrong),
                        resources.getString(R.string.total_wrong_query, it.size)
                    )
                )
            }
        })
    }

    private fun showReportWithoutQuery(total: Int, right: Int, wrong: Int) {
        centralLayout.removeAllViews()
        centralLayout.layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT
        //开始向内容区域添加item切换栏
        itemPickViewLayout = LayoutInflater.from(this)
            .inflate(R.layout.exercise_report_items_layout, null) as RelativeLayout
        itemPickView = itemPickViewLayout.findViewById(R.id.question_category_picker)
        val itemContents =
            resources.getStringArray(R.array.exercise_report_base_category_list)
        itemPickView.setContents(itemContents)
        val statisticsContents = Array(3) { "" }
        statisticsContents[0] = resources.getString(R.string.total_count, total)
        statisticsContents[1] = resources.getString(R.string.total_right_count, right)
        statisticsContents[2] = resources.getString(R.string.total_wrong_count, wrong)
        itemPickView.updateContents(statisticsContents)
        centralLayout.addView(itemPickViewLayout)


        itemPickView.setPickChangedListener(this)

        viewPager?.addOnPageChangeListener(this)
        indicatorView = itemPickViewLayout.findViewById(R.id.indicator_view)
        itemPickView.indicatorView = indicatorView
        indicatorView.bindTabContainer(itemPickView, 0)
        indicatorView.visibility = View.VISIBLE
        // With no query tab, this rewrites the same three labels from the counts captured when the
        // tabs were built.
        exerciseStatisticsViewModel.queryResultData.observe(this, Observer {
            it?.let {
                itemPickView.updateContents(
                    arrayOf(
                        resources.getString(R.string.total_count, total),
                        resources.getString(R.string.total_right_count, right),
                        resources.getString(R.string.total_wrong_count, wrong)
                    )
                )
            }
        })
    }

    /**
     * showProgress false locks the dialog for confirmation. This is the launch-time path from
     * showOutlineCounts.
     */
    private fun showDetailDialog(showProgress: Boolean = true, showStar: Int = -1) {
        val statisticsDetailDialog = ExerciseDetailDialog(this)
        if (!showProgress) {
            statisticsDetailDialog.lockForConfirm()
        }
        val isReview = intent.getBooleanExtra("is_review", false)
        // Medal pages appear only for a review with a star count above zero. The default -1 always
        // falls through to the detail page.
        if (showStar > 0 && isReview) {
            statisticsDetailDialog.showMedalPages(showStar, 0, 0)
        } else {
            statisticsDetailDialog.showDetailPage(isReview)
        }
        statisticsDetailDialog.startAutoScroll()
        statisticsDetailDialog.setSubjectName(subjectName)
        statisticsDetailDialog.show()
    }

    /**
     * The picker and the pager drive each other. A picker change moves the pager, and
     * onPageSelected moves the picker and indicator back.
     */
    override fun onItemChanged(position: Int) {
        viewPager?.setCurrentItem(position, true)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        itemPickView.setSelection(position)
        // Records the visible tab index in the view model.
        exerciseStatisticsViewModel.index = (position)
        indicatorView.moveTo(position)
    }

    /**
     * Drafts are cleared only when the activity finishes, not when it is destroyed otherwise.
     */
    override fun finish() {
        errorReasonViewModel.clearDrafts()
        RecordVoicePlayer.instance.clearHandler().stop()
        super.finish()
    }

    /**
     * The voice player is stopped here as well as in finish, so destruction without finish also
     * stops playback.
     */
    override fun onDestroy() {
        super.onDestroy()
        recommendAnswerViewModel.resetResultLiveData()
        RecordVoicePlayer.instance.clearHandler().stop()
    }

    inner class ViewPagerAdapter(
        manager: FragmentManager
    ) : FragmentStatePagerAdapter(manager) {
        /**
         * Pages come straight from fragments, so notifyDataSetChanged is needed after the list
         * grows.
         */
        override fun getItem(position: Int) = fragments[position]

        override fun getCount() = fragments.size

    }

    /**
     * Each getExerciseType value equals the tab's index in the fragment list.
     */
    class TotalExerciseFragment: ExerciseReportFragment() {
        /**
         * The total page has no question list, so there is no empty-state message to bind.
         */
        override fun getExerciseType(): Int = 0

        override fun isQuestionListEnabled(): Boolean = false

        override fun bindMessageView(textView: TextView) {

        }
    }

    class RightExerciseFragment: ExerciseReportFragment() {
        override fun getExerciseType(): Int = 1

        override fun isQuestionListEnabled(): Boolean = true

        override fun bindMessageView(textView: TextView) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.im_no_right_exercise, 0, 0)
            textView.setText(R.string.no_right_exercise_tips)
        }
    }

    class WrongExerciseFragment: ExerciseReportFragment() {
        override fun getExerciseType(): Int = 2

        override fun isQuestionListEnabled(): Boolean = true

        override fun bindMessageView(textView: TextView) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.im_no_error_exercise, 0, 0)
            textView.setText(R.string.no_wrong_exercise_tips)
        }
    }

    class QueryExerciseFragment: ExerciseReportFragment() {
        override fun getExerciseType(): Int = 3

        override fun isQuestionListEnabled(): Boolean = true

        override fun bindMessageView(textView: TextView) {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_empty, 0, 0)
            textView.setText(R.string.no_query_exercise_tips)
        }
    }

    companion object {
        /**
         * showStar -1 and a null recommendId mean none. The recommend id and subject name are put
         * even when null.
         */
        fun startWithExtras(
            context: Context,
            taskId: String,
            showDetailDialog: Boolean = false,
            showStar: Int = -1,
            isReview: Boolean = false,
            recommendId: String? = null,
            subjectName: String? = null
        ) {
            val intent = Intent(context, QuestionDetailActivity::class.java)
            intent.putExtra("taskId", taskId)
            intent.putExtra("showDetailDialog", showDetailDialog)
            intent.putExtra("show_star", showStar)
            intent.putExtra("is_review", isReview)
            intent.putExtra("recommend_id", recommendId)
            intent.putExtra("subject_name", subjectName)
            context.startActivity(intent)
        }
    }
}
