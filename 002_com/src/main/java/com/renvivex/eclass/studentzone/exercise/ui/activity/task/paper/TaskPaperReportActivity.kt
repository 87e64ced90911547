/*
 * Shows the graded report for one task paper: the task id and type come from the launch intent,
 * four loads (correct results, item details, statistics, base info) are started on a report view
 * model, and their results fill a question selector list and a report panel. One combined outline
 * observer drives the loading, network-error and load-error overlays; retry starts all four loads
 * again. The shared selectedIndex LiveData links the selector, the panel and the detail
 * transformer, so a change of position from either view rebuilds the shown question's report. In
 * onCreate, initTaskId must run before initViewModel, because initViewModel reads taskId.
 */
package com.renvivex.eclass.studentzone.exercise.ui.activity.task.paper

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvivex.eclass.libexam.model.AnswerCorrectResult
import com.renvivex.eclass.libexam.selector.BaseSelectorController
import com.renvivex.eclass.libexam.selector.IClickInterceptor
import com.renvivex.eclass.libexam.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.activity.SecondaryBaseActivity
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.addLoadErrorView
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.addNetworkErrorView
import com.renvivex.eclass.studentzone.common.removeErrorView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.kotlin.extension.setTextSizeDimen
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.dialog.ExerciseDetailDialog
import com.renvivex.eclass.studentzone.exercise.ui.widget.TimerTextView
import com.renvivex.eclass.studentzone.exercise.ui.widget.task.PaperReportPanelView
import com.renvivex.eclass.studentzone.exercise.viewmodel.ErrorReasonViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseReportDetailViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.RecommendAnswerViewModel
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseReportActivityVoTransformer
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseReportDetailVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseReportFragmentVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseReportOutlineVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.PaperResourceVO
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.viewmodel.AudioPlayerViewModel
import com.renvivex.eclass.studentzone.widget.resource.audio.RecordVoicePlayer
import kotlinx.android.synthetic.main.answer_paper_report_layout.*

/**
 * Task paper report activity
 */
class TaskPaperReportActivity : SecondaryBaseActivity(), BaseSelectorController.IOnSelectChangedListener, IClickInterceptor, PaperReportPanelView.OnQuestionChangeListener {
    // Assigned in getBodyView; the loading and error overlays are added to and removed from this
    // frame.
    private lateinit var contentView: FrameLayout
    private lateinit var taskId: String
    // Read from the "task_type" extra, which defaults to 0; only the value 6 sends the
    // intelligent-review tracking event.
    private var taskType: Int = 0
    private val exerciseStatisticsViewModel by viewModelDelegate(ExerciseReportDetailViewModel::class)
    private val errorReasonViewModel by viewModelDelegate(ErrorReasonViewModel::class)
    private val audioViewModel by viewModelDelegate(AudioPlayerViewModel::class)
    private val recommendAnswerViewModel by viewModelDelegate(RecommendAnswerViewModel::class)
    // Index of the question on show. It stays null until the list observer first sets it to 0, and
    // the outline observer treats a non-null value as a sign that the layout is already filled.
    private val selectedIndex = MutableLiveData<Int>()
    private lateinit var pageIndicator: String
    private lateinit var listData: LiveData<List<AnswerCorrectResult>>
    private lateinit var reportDetailData: MediatorLiveData<ExerciseReportDetailVO>
    // Copied from base info and false when base info carries no data; it decides whether answers
    // appear in the panel and the attachment view.
    private val exhibitAnswer = MutableLiveData<Boolean>()
    // Same view model class as exerciseStatisticsViewModel; here it is read only for questionId
    // when tracking.
    private val viewModel by viewModelDelegate(ExerciseReportDetailViewModel::class)

    /**
     * Lifecycle: on create
     * @see SecondaryBaseActivity.onCreate
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clicks in the selector list come back through onSelectChanged.
        question_report_list.setOnSelectChangedListener(this)
        audioViewModel.reset()
        // The report's view model lives for the process: an earlier report's lists go first.
        exerciseStatisticsViewModel.reset()
        // Panel swipes come back through onQuestionChanged, which keeps the list and selectedIndex
        // in step.
        paperReportPanelView.setOnQuestionChangeListener(this)
        pageIndicator = getString(R.string.task_paper_page_indicator)
        // Observers are attached before initViewModel starts the loads.
        observeViewModels()
        initTaskId()
        initViewModel()
    }

    private fun initTaskId() {
        // Expects the "taskId" extra that start always puts; the property is a non-null String.
        this@TaskPaperReportActivity.taskId = intent.getStringExtra("taskId")
        taskType = intent.getIntExtra("task_type", 0)
        if (taskType == 6) {
            FridayUtil.trackEvent("pad_show_intelligent_review")
        }
    }

    private fun initViewModel() {
        audioViewModel.currentKey = taskId
        // The view model keeps the id; the audio key set above scopes playback to this task.
        exerciseStatisticsViewModel.taskId = taskId
        val transformer = ExerciseReportActivityVoTransformer(this)
        transformer.observeOutlineData(exerciseStatisticsViewModel.loadCorrectResults(taskId), exerciseStatisticsViewModel.loadItemDetails(taskId),
            exerciseStatisticsViewModel.loadStatistics(taskId), exerciseStatisticsViewModel.loadBaseInfo(taskId), Observer {
            // Removed on every emission, so only a LOADING status leaves a loading view in place.
            contentView.removeLoadingView()
            (when (it?.status) {
                RepositoryData.Status.SUCCESS -> {
                    it?.data?.also { outlineData ->
                        if (selectedIndex.value != null) {
                            Logger.w("TaskPaperReportActivity", "ignoring inflate layout")
                        } else {
                            applyOutline(outlineData)
                        }
                    }
                }
                RepositoryData.Status.ERROR -> {
                    // Only the exact message "network_error" shows the network view; any other
                    // message, null included, shows the generic load error. Both retry through
                    // requestData.
                    if (it?.message == "network_error") {
                        contentView.addNetworkErrorView {
                            requestData()
                        }
                    } else {
                        contentView.addLoadErrorView() {
                            requestData()
                        }
                    }
                }
                RepositoryData.Status.LOADING -> {
                    contentView.addLoadingView()
                }
                else -> Unit
            })
        })
    }

    private fun applyOutline(vo: ExerciseReportOutlineVO) {
        // allResultData is the same object as listData, so this write fires the list observer set
        // up in observeViewModels.
        exerciseStatisticsViewModel.allResultData.value = vo.allList
        exerciseStatisticsViewModel.rightResultData.value = vo.rightList
        exerciseStatisticsViewModel.wrongResultData.value = vo.wrongList
        exerciseStatisticsViewModel.queryResultData.value = vo.queryList
        // When the launcher asked for it, the dialog opens with lockAll false, so lockForConfirm
        // runs.
        if (intent.getBooleanExtra("showDetailDialog", false)) {
            showDetailDialog(false)
        }
    }

    private fun observeViewModels() {
        listData = exerciseStatisticsViewModel.allResultData
        val transformer = ExerciseReportActivityVoTransformer(this)
        transformer.observeListData(listData, exerciseStatisticsViewModel.baseInfoData, Observer {
            if (it != null) {
                // With no attachments, the attachment panel and the divider are hidden, the report
                // panel fills the whole row, and it switches to no-image mode.
                if (it.paperAttachmentList.isEmpty()) {
                    paperAnswerAttachmentPanelView.visibility = View.GONE
                    verticalLine.visibility = View.GONE
                    paperReportPanelView.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    paperReportPanelView.enableNoImageMode()
                } else {
                    applyAttachments(it.paperAttachmentList)
                }
                applyFragment(it)
                // Each new list resets to the first question, which also makes the detail
                // transformer emit.
                selectedIndex.value = 0
            }
        })
        exerciseStatisticsViewModel.baseInfoData.observe(this, Observer {
            if (it != null) {
                exhibitAnswer.value = it.data?.exhibitAnswer ?: false
            }
        })
        reportDetailData = transformer.observeQuestionReportDetail(exerciseStatisticsViewModel.itemDetailData, selectedIndex, listData, exerciseStatisticsViewModel.statisticsData, Observer {
            if (it != null) {
                val transformData = exerciseStatisticsViewModel.itemDetailData.value?.data
                // Taken when the detail emits, so it depends on base info having arrived first;
                // until then it is false.
                val showAnswer = exhibitAnswer.value ?: false
                paperReportPanelView.showReport(it, transformData, it.right, it.wrong, showAnswer)
            }
        })

        transformer.observeErrorReason(errorReasonViewModel.errorReason, listData, exerciseStatisticsViewModel.itemDetailData, Observer {
            // Needs item details loaded, a question selected, and data held in a MutableList. The
            // new error reason replaces the entry at the selected index in place.
            val itemDetail = exerciseStatisticsViewModel.itemDetailData.value!!
            (itemDetail.data as MutableList)[selectedIndex.value!!] = it!!
            // Setting the index to its own value re-emits selectedIndex, so the detail observer
            // redraws with the updated entry.
            selectedIndex.value = selectedIndex.value
        })
    }

    private fun applyAttachments(list: List<PaperResourceVO>?) {
        // A null or empty list leaves the attachment panel untouched.
        if (!list.isNullOrEmpty()) {
            paperAnswerAttachmentPanelView.setData(exhibitAnswer.value ?: false, list)
        }
    }

    private fun requestData() {
        // Clears the overlay before the loads start again; the results arrive through the
        // observers already attached, and the return values are ignored here.
        contentView.removeErrorView()
        exerciseStatisticsViewModel.loadCorrectResults(taskId)
        exerciseStatisticsViewModel.loadItemDetails(taskId)
        exerciseStatisticsViewModel.loadStatistics(taskId)
        exerciseStatisticsViewModel.loadBaseInfo(taskId)
    }

    private fun applyFragment(vo: ExerciseReportFragmentVO) {
        // A null or empty list leaves visibility as it was. A single result hides the list (size 1
        // → GONE). Two or more are loaded into the list and shown.
        if (!vo.correctResults.isNullOrEmpty()) {
            if (vo.correctResults != null && vo.correctResults!!.size >= 2) {
                question_report_list.loadAnswers(vo.correctResults!!)
                question_report_list.visibility = View.VISIBLE
                return
            }
            question_report_list.visibility = View.GONE
        }
    }

    override fun getActionBarHeight(): Int = -1

    override fun getCenterView(): View {
        // A TimerTextView is used as the static title, showing the exercise_report string.
        return TimerTextView(this).apply {
            setTextColor(ContextCompat.getColor(context, R.color.textPrimary))
            setTextSizeDimen(R.dimen.text_medium)
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            text = getString(R.string.exercise_report)
        }
    }

    override fun getRightView(): View {
        return TextView(this).apply {
            setText(R.string.question_exercise_detail)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.67f)
            setTextColor(ContextCompat.getColor(this@TaskPaperReportActivity, R.color.black_61))
            setOnClickListener {
                // Called without arguments, so lockAll is true and lockForConfirm is skipped.
                showDetailDialog()
            }
            gravity = Gravity.CENTER
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    // lockAll defaults to true, so opening from the title bar skips lockForConfirm. Tracking fires
    // only when the view model holds the subject (its questionId).
    private fun showDetailDialog(lockAll: Boolean = true) {
        ExerciseDetailDialog(this).apply {
            if (!lockAll) {
                lockForConfirm()
            }
            // The dialog opens on the non-detail page and then starts auto-scrolling.
            showDetailPage(false)
            startAutoScroll()
        }.show()
        viewModel.questionId?.let {
            val friday = mapOf(FridayConstants.FridayEventProps.subject to it)
            FridayUtil.trackEventWithProps("pad_task_details_report_click", friday)
        }
    }

    override fun getBodyView(): View {
        contentView = FrameLayout(this)
        return contentView
    }

    override fun getExtraLayoutRes(): Int? {
        return R.layout.answer_paper_report_layout
    }

    // No click is intercepted, whatever the task id.
    override fun shouldIntercept(taskId: String): Boolean {
        return false
    }

    /**
     * Controller's callback when selector item click
     * @see BaseSelectorController.IOnSelectChangedListener.onSelected
     */
    override fun onSelectChanged(
        position: Int, view: ISelectorItemView,
        permitted: Boolean
    ) {
        // Moves the panel to the clicked position, passing true. The tracking event fires only
        // when questionId is set.
        paperReportPanelView.navigateToQuestion(position, true)
        viewModel.questionId?.let {
            val friday = mapOf(FridayConstants.FridayEventProps.subject to it)
            FridayUtil.trackEventWithProps("pad_task_details_report_item_switch", friday)
        }
    }

    override fun onQuestionChanged(position: Int) {
        question_report_list.setSelection(position)
        // Updating the index makes the detail transformer build the report for the new position.
        selectedIndex.value = position
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the recommend-answer result and stops the shared voice player, so neither
        // outlives this screen.
        recommendAnswerViewModel.resetResultLiveData()
        RecordVoicePlayer.instance.clearHandler().stop()
    }

    companion object {
        /**
         * Open activity
         * @param taskId taskId
         * @param taskType task type
         * @param showDetailDialog show detail Dialog
         */
        fun start(context: Context, taskId: String, taskType: Int = 0, showDetailDialog: Boolean = false) {
            // These extra keys must match the ones read in initTaskId and applyOutline.
            val intent = Intent(context, TaskPaperReportActivity::class.java)
            intent.putExtra("taskId", taskId)
            intent.putExtra("task_type", taskType)
            intent.putExtra("showDetailDialog", showDetailDialog)
            context.startActivity(intent)
        }
    }
}
