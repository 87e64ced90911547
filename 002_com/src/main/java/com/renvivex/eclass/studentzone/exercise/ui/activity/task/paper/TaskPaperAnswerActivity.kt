/*
 * Runs the answering screen for a paper task: it loads the exam detail through ExerciseViewModel,
 * shows the questions in a QuestionListView navigator and a PaperAnswerPanelView, and can show an
 * attachment panel. A TimerTextView in the title bar counts down when the task is time-limited and
 * counts up otherwise. onCreate wires the listeners and reads the intent extras before
 * initViewModel, because taskId must be set before any view-model call. initViewModel registers
 * the LiveData observers and then requests the exam detail; a SUCCESS result fills the panels and
 * starts the timer. Answers are saved as drafts through saveAnswers, while the commit button goes
 * through validateCommit and submitAnswers, and then postAnswer, whose result opens the report.
 * Formula keyboard responses are stored as BlankFormulaCache rows and pushed into the shared
 * FormulaEditTextInputView.
 */
package com.renvivex.eclass.studentzone.exercise.ui.activity.task.paper

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.renvivex.eclass.libexam.common.callback.ExamEventHandler
import com.renvivex.eclass.libexam.common.callback.ExamEventListener
import com.renvivex.eclass.libexam.common.callback.KeyBoardActionHandler
import com.renvivex.eclass.libexam.keyboard.KeyBoardResponseData
import com.renvivex.eclass.libexam.navigation.QuestionListView
import com.renvivex.eclass.libexam.selector.BaseSelectorController
import com.renvivex.eclass.libexam.selector.IClickInterceptor
import com.renvivex.eclass.libexam.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.activity.SecondaryBaseActivity
import com.renvivex.eclass.studentzone.base.widget.dialog.AlertDialog
import com.renvivex.eclass.studentzone.base.widget.dialog.IOnClickListener
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.addLoadErrorView
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.addNetworkErrorView
import com.renvivex.eclass.studentzone.common.getColorStateListCompat
import com.renvivex.eclass.studentzone.common.hasErrorView
import com.renvivex.eclass.studentzone.common.kotlin.extension.setTextSizeDimen
import com.renvivex.eclass.studentzone.common.removeErrorView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.common.keyboard.KeyBoardEventHandler
import com.renvivex.eclass.studentzone.exercise.ui.activity.QuestionDetailActivity
import com.renvivex.eclass.studentzone.exercise.ui.helper.CacheHelp
import com.renvivex.eclass.studentzone.exercise.ui.widget.TimerTextView
import com.renvivex.eclass.studentzone.exercise.ui.widget.task.PaperAnswerPanelView
import com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper.PaperAnswerAttachmentPanelView
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.ImagePickerViewModel
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExamQuestionVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseDetailTransformer
import com.renvivex.eclass.studentzone.exercise.vo.exercise.PaperResourceVO
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.RepositoryData.Status.ERROR
import com.renvivex.eclass.studentzone.repository.RepositoryData.Status.LOADING
import com.renvivex.eclass.studentzone.repository.RepositoryData.Status.SUCCESS
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.model.task.BlankFormulaCache
import com.renvivex.eclass.studentzone.router.Router
import com.renvivex.eclass.studentzone.viewmodel.AudioPlayerViewModel
import com.renvivex.eclass.studentzone.widget.exercise.FormulaEditTextInputView
import com.renvivex.eclass.studentzone.widget.resource.audio.RecordVoicePlayer
import com.renvivex.log.loglib.FLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import me.jessyan.autosize.AutoSizeCompat
import java.util.UUID
import kotlin.coroutines.CoroutineContext

/**
 * 试卷任务答题页面
 */
class TaskPaperAnswerActivity : SecondaryBaseActivity(), BaseSelectorController.IOnSelectChangedListener,
    IClickInterceptor,
    CoroutineScope,
    PaperAnswerPanelView.OnQuestionChangeListener {

    /**
     * Set only in readIntentExtras; reading it before onCreate reaches that call throws, because
     * it is lateinit.
     */
    private lateinit var taskId: String
    private var subjectName: String = ""
    private var releaseType: String = ""
    private var difficulty: String = ""
    /**
     * When true, a SUCCESS exam-detail result also calls viewModel.startExercise for this task.
     */
    private var firstTimeToAnswer = false
    /**
     * When false, readIntentExtras hides the attachment panel and lets the answer panel fill the
     * parent.
     */
    private var hasImage = false

    /**
     * Created lazily in getCenterView, so it stays null until the base activity asks for the
     * centre view; every timer call uses ?. for that reason.
     */
    private var timerView: TimerTextView? = null
    /**
     * Created lazily in getRightView and kept hidden until the exam detail loads successfully.
     */
    private var commitView: TextView? = null
    private val viewModel by viewModelDelegate(ExerciseViewModel::class)
    private val audioViewModel by viewModelDelegate(AudioPlayerViewModel::class)
    private val imagePickerViewModel by viewModelDelegate(ImagePickerViewModel::class)
    private lateinit var pageIndicator: String
    private var examQuestions: List<ExamQuestionVO>? = null
    /**
     * Stays false until a SUCCESS exam-detail result sets it, so observers that check it treat the
     * task as untimed before then.
     */
    private var timeLimited: Boolean = false
    /**
     * The exercise time saved earlier, read once in onCreate; getElapsedTime adds it to the timer
     * value only in timed mode.
     */
    private var timeOffset: Int = 0
    /**
     * Set by openReport; once it is true, saveAnswers does nothing, so a final submission is not
     * followed by a draft save.
     */
    private var submitted = false
    /**
     * The navigator position last selected; the thumbs observer uses it to decide which question
     * receives picked images.
     */
    private var selectedIndex: Int = 0
    private var formulaInputView: FormulaEditTextInputView? = null
    /**
     * Backs coroutineContext, so coroutines launched on this activity run on the main dispatcher.
     */
    private val scope = MainScope()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The audio and answer results are reset before initViewModel registers its observers.
        audioViewModel.reset()
        viewModel.clearResults()
        // Process-wide listeners are registered here and cleared again in onDestroy.
        ExamEventHandler.setListener(examEventListener)
        // Keyboard responses are routed to handleFormulaInput; onShow refocuses the formula input
        // so the soft input appears with the keyboard.
        KeyBoardActionHandler.setListener(object : KeyBoardEventHandler(){
            override fun onResponse(data: KeyBoardResponseData) {
                super.onResponse(data)
                handleFormulaInput(data)
            }

            override fun onShow() {
                super.onShow()
                formulaInputView?.showSoftInput()
            }
        })
        findViewById<QuestionListView>(R.id.question_list).setOnSelectChangedListener(this)
        // shouldIntercept always returns false, so this interceptor never blocks a selection.
        findViewById<QuestionListView>(R.id.question_list).interceptor = this
        findViewById<PaperAnswerPanelView>(R.id.paperAnswerPanelView).setOnQuestionChangeListener(this)
        findViewById<PaperAnswerPanelView>(R.id.paperAnswerPanelView).setViewModel(viewModel)
        // The same FormulaEditTextInputView is handed to the answer panel as its blank input and
        // is also used by handleFormulaInput and onBackPressed.
        formulaInputView = findViewById(R.id.edit_text_input_view)
        findViewById<PaperAnswerPanelView>(R.id.paperAnswerPanelView).blankInputView = formulaInputView
        pageIndicator = getString(R.string.task_paper_page_indicator)
        // Order matters: readIntentExtras sets taskId, which initViewModel and
        // getSavedExerciseTime both need.
        readIntentExtras()
        initViewModel()
        timeOffset = viewModel.getSavedExerciseTime(taskId)
    }

    override fun onStart() {
        super.onStart()
        // While an error view is shown the remaining time is not requested; reloadExam requests it
        // together with the exam detail.
        if (!findViewById<FrameLayout>(R.id.answer_question_content_view).hasErrorView()) {
            viewModel.getTimerLeft(taskId)
        }
        timerView?.tick()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Elapsed time is saved before the timer is stopped, since getElapsedTime reads the
        // timer's current value.
        viewModel.saveExerciseTime(taskId, getElapsedTime())
        timerView?.stop()
        viewModel.clearResults()
        // The shared voice player is detached and stopped so that playback does not outlive this
        // screen.
        RecordVoicePlayer.instance.clearHandler().stop()
        ExamEventHandler.clearListener()
        KeyBoardActionHandler.clearListener()
    }

    private fun readIntentExtras() {
        taskId = intent.getStringExtra("taskId")
        subjectName = intent.getStringExtra("key_subject_name")
        releaseType = intent.getStringExtra("key_release_type")
        difficulty = intent.getStringExtra("key_task_difficulty")
        viewModel.currentId = subjectName
        firstTimeToAnswer = intent.getBooleanExtra("first_time_to_answer", false)
        hasImage = intent.getBooleanExtra("key_has_image", false)
        // With no image the attachment panel is hidden, and the answer panel gets MATCH_PARENT in
        // both directions to take its space.
        if (!hasImage) {
            findViewById<PaperAnswerAttachmentPanelView>(R.id.paperAnswerAttachmentPanelView).visibility =
                View.GONE
            findViewById<PaperAnswerPanelView>(R.id.paperAnswerPanelView).layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
        }
        findViewById<PaperAnswerPanelView>(R.id.paperAnswerPanelView).setFullScreenMode(!hasImage)
    }

    private fun initViewModel() {
        audioViewModel.currentKey = taskId
        viewModel.taskId = taskId
        // Every emission first removes the loading view; the else branch adds it back for LOADING
        // or null statuses.
        viewModel.examDetailData.observe(this, Observer { resource ->
            findViewById<FrameLayout>(R.id.answer_question_content_view).removeLoadingView()
            when (resource?.status) {
                ERROR -> {
                    commitView?.visibility = View.GONE
                    when (resource.message) {
                        "network_error" -> {
                            findViewById<FrameLayout>(R.id.answer_question_content_view).addNetworkErrorView(
                                ::reloadExam
                            )
                        }

                        else -> {
                            // Other errors are chosen by status code: 6473 shows the finished
                            // dialog, 6477 and 6480 show toasts, and any other code shows the
                            // load-error view with reloadExam as retry.
                            when (resource.statusCode) {
                                6473 -> {
                                    showFinishedDialog()
                                }

                                6477 -> {
                                    Toast.makeText(
                                        this@TaskPaperAnswerActivity,
                                        R.string.exercise_not_exist,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                                6480 -> {
                                    Toast.makeText(
                                        this@TaskPaperAnswerActivity,
                                        R.string.commit_task_failed,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                                else -> {
                                    findViewById<FrameLayout>(R.id.answer_question_content_view).addLoadErrorView(
                                        ::reloadExam
                                    )
                                }
                            }
                        }
                    }
                }

                // On success the commit button appears, attachments and questions are shown, and
                // then the timer starts.
                SUCCESS -> {
                    commitView?.visibility = View.VISIBLE
                    showAttachments(resource.data?.paperResourceList)
                    showQuestions(resource.data?.examDetailVOList)
                    if (firstTimeToAnswer) {
                        viewModel.startExercise(taskId)
                    }
                    // A timed task counts down from the server timeout (0 when it is missing); an
                    // untimed task counts up from the saved exercise time.
                    timeLimited = resource.data?.timeLimited ?: false
                    if (timeLimited) {
                        timerView?.startCountdown(resource.data?.timeout ?: 0)
                    } else {
                        timerView?.start(viewModel.getSavedExerciseTime(taskId))
                    }
                    // The panel is loaded only when the question list is non-empty.
                    resource.data?.let { examData ->
                        if (examData.examDetailVOList.isNotEmpty()) {
                            findViewById<PaperAnswerPanelView>(R.id.paperAnswerPanelView).loadExamDetail(
                                examData
                            )
                        }
                    }
                }

                else -> {
                    findViewById<FrameLayout>(R.id.answer_question_content_view).addLoadingView()
                }
            }
        })

        // Null or negative indexes are ignored. In timed mode every question switch also saves a
        // draft of the answers.
        viewModel.currentIndex.observe(this, Observer { index ->
            if (index != null && index >= 0) {
                if (timeLimited) {
                    saveAnswers()
                }
                findViewById<QuestionListView>(R.id.question_list).refreshAdapter()
                findViewById<PaperAnswerPanelView>(R.id.paperAnswerPanelView).onQuestionDataChanged(viewModel.flagsToStatusText(index))
            }
        })

        // The countdown restarts from the server's remaining time only in timed mode and only for
        // a value of 0 or more; a result that arrives before the exam detail has set timeLimited
        // is dropped.
        viewModel.timerLeftResult.observe(this, Observer { result ->
            when (result?.status) {
                ERROR -> {
                    findViewById<FrameLayout>(R.id.answer_question_content_view).removeLoadingView()
                }

                SUCCESS -> {
                    findViewById<FrameLayout>(R.id.answer_question_content_view).removeLoadingView()
                    if (timeLimited) {
                        result.data?.let {
                            if (it >= 0) {
                                timerView?.startCountdown(it.toInt())
                            }
                        }
                    }
                }

                LOADING -> {
                    findViewById<FrameLayout>(R.id.answer_question_content_view).addLoadingView()
                }

                else -> {
                }
            }
        })

        // Only upload results whose type is 1 refresh the navigator and the answer panel.
        viewModel.attachmentUploadResult.observe(this, Observer { uploadVO ->
            if (uploadVO != null && uploadVO.type == 1) {
                findViewById<QuestionListView>(R.id.question_list).refreshAdapter()
                findViewById<PaperAnswerPanelView>(R.id.paperAnswerPanelView).onAttachmentUploaded(
                    uploadVO
                )
            }
        })

        viewModel.postAnswerResult.observe(this, Observer { result ->
            findViewById<FrameLayout>(R.id.answer_question_content_view).removeLoadingView(true)
            when (result?.status) {
                SUCCESS -> {
                    // A timed submission made after the countdown finished shows a non-cancelable
                    // success dialog first; any other success opens the report at once.
                    if (timeLimited && timerView?.isFinished == true) {
                        showUploadSuccessDialog()
                    } else {
                        openReport()
                    }
                }

                ERROR -> {
                    // Status code 6473 on posting also leads to the report; any other error only
                    // shows a toast.
                    when (result.statusCode) {
                        6473 -> {
                            openReport()
                        }

                        else -> {
                            Toast.makeText(
                                this@TaskPaperAnswerActivity,
                                R.string.common_request_error,
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }
                }

                else -> {
                }
            }
        })

        // Requested only after the observers above are registered, so the result is delivered to
        // them.
        viewModel.getExamDetail(taskId)

        // Picked thumbnails are attached to the question at selectedIndex. The picker is reset in
        // finally, whether attaching succeeded, failed or threw.
        imagePickerViewModel.thumbs.observe(this, Observer { entries ->
            if (entries == null) return@Observer
            try {
                // The panel is refreshed only when takeBoardThumbs reports a change.
                if (viewModel.takeBoardThumbs(selectedIndex, entries)) {
                    refreshPanelForTask(viewModel.flagsToStatusText(selectedIndex))
                }
            } catch (e: Exception) {
                Logger.log("TaskPaperAnswerActivity", e.message.toString())
            } finally {
                imagePickerViewModel.reset()
            }
        })
    }

    /**
     * The argument is the status-text key that flagsToStatusText produces; the panel is refreshed
     * only when that key has images.
     */
    private fun refreshPanelForTask(currentTaskId: String) {
        if (viewModel.getImageList(currentTaskId).isNotEmpty()) {
            findViewById<PaperAnswerPanelView>(R.id.paperAnswerPanelView).onQuestionDataChanged(
                currentTaskId
            )
        }
    }

    /**
     * Opens the report, marks the task as submitted, drops the cached resources for the task and
     * closes.
     */
    private fun openReport() {
        TaskPaperReportActivity.start(this, taskId, 0, true)
        // Must be set before finish(), because the overridden finish calls saveAnswers, which
        // skips work once submitted is true.
        submitted = true
        CacheHelp.instance.deleteResourceById(taskId)
        finish()
    }

    /**
     * Used as the retry action of both error views; it clears the error view and fetches both the
     * exam detail and the remaining time again.
     */
    private fun reloadExam() {
        findViewById<FrameLayout>(R.id.answer_question_content_view).removeErrorView()
        viewModel.getExamDetail(taskId)
        viewModel.getTimerLeft(taskId)
    }

    private fun showQuestions(examQuestions: List<ExamQuestionVO>?) {
        this.examQuestions = examQuestions
        examQuestions?.let { list ->
            if (list.size < 2) {
                findViewById<QuestionListView>(R.id.question_list).visibility = View.GONE
                viewModel.switchQuestion(0)
            } else {
                findViewById<QuestionListView>(R.id.question_list).visibility = View.VISIBLE
                findViewById<QuestionListView>(R.id.question_list).setQuestionTitles(
                    viewModel.statusTextMap
                )
                findViewById<QuestionListView>(R.id.question_list).setQuestionCount(list.size)
            }
            // Each question's mark is looked up by its status-text key and mirrored onto its
            // navigator item.
            for ((position, question) in list.withIndex()) {
                question.mark =
                    viewModel.getMark(viewModel.flagsToStatusText(position))
                findViewById<QuestionListView>(R.id.question_list).setItemMarked(
                    position,
                    question.mark
                )
            }
        }
    }

    private fun showAttachments(paperResourceList: List<PaperResourceVO>?) {
        // Empty or null lists leave the attachment panel as it is.
        if (!paperResourceList.isNullOrEmpty()) {
            findViewById<PaperAnswerAttachmentPanelView>(R.id.paperAnswerAttachmentPanelView)
                .setData(false, paperResourceList)
        }
    }

    /**
     * Builds the commit button once and returns the same instance afterwards; a click runs
     * validateCommit.
     */
    override fun getRightView(): View? {
        if (commitView == null) {
            commitView = TextView(this).apply {
                val colorStateList =
                    resources.getColorStateListCompat(R.drawable.selector_button_origin_text_color)
                setTextColor(colorStateList)
                setTextSizeDimen(R.dimen.text_dialog)
                setText(R.string.commit_answer)
                gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                layoutParams = RelativeLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.commit_button_width),
                    resources.getDimensionPixelSize(R.dimen.commit_button_height)
                )
                setText(R.string.commit_answer)
                setOnClickListener { validateCommit() }
                visibility = View.GONE
            }
        }
        return commitView
    }

    /**
     * The checks run in order and the first match decides. With 10 questions, 7 answered and no
     * uploads in progress, the hint says 3 are left and the confirm dialog is shown.
     */
    private fun validateCommit() {
        when {
            // Nothing answered: only a toast is shown, and no dialog opens.
            viewModel.getAnsweredCount() == 0 -> {
                Toast.makeText(this, R.string.empty_commit, Toast.LENGTH_SHORT).show()
            }

            // Uploads that are running or pending still allow committing, with a warning in the
            // confirm dialog.
            viewModel.isAttachmentUploading() -> {
                val hint = getString(R.string.commit_will_break_uploading)
                showCommitConfirm(hint)
            }

            viewModel.hasPendingUploads() -> {
                val hint = getString(R.string.audio_not_uploaded)
                showCommitConfirm(hint)
            }

            // When uploads are not all done, only a warning dialog without a submit action is
            // shown.
            !viewModel.areAllUploadsDone() -> {
                val hint = getString(R.string.attachment_not_all_uploaded)
                showWarningDialog(hint)
            }

            examQuestions!!.size > viewModel.getAnsweredCount() -> {
                val hint = getString(
                    R.string.not_answered_left,
                    examQuestions!!.size - viewModel.getAnsweredCount()
                )
                showCommitConfirm(hint)
            }

            else -> {
                val hint = getString(R.string.cannot_modify_after_commit_hint)
                showCommitConfirm(hint)
            }
        }
    }

    /**
     * A single-button dialog whose handlers do nothing, so it only informs the user.
     */
    private fun showWarningDialog(hint: String) {
        AlertDialog.Builder(this)
            .setTitle(R.string.commit_answer_deny)
            .setMessage(hint)
            .setActionText(R.string.know, resources.getColor(R.color.primary))
            .setOnClickListener(object : IOnClickListener {
                override fun onPositiveClick(dialog: AlertDialog) {
                }

                override fun onNegativeClick(dialog: AlertDialog) {
                }
            })
            .build()
            .show()
    }

    /**
     * Saves a draft before asking, so the answers persist even if the user cancels.
     */
    private fun showCommitConfirm(hint: String) {
        saveAnswers()
        AlertDialog.Builder(this)
            .setTitle(R.string.commit_answer_title)
            .setMessage(hint)
            .setActionText(R.string.commit_answer, resources.getColor(R.color.primary))
            .setCancelText(R.string.cancel)
            .setOnClickListener(object : IOnClickListener {
                override fun onPositiveClick(dialog: AlertDialog) {
                    // The confirmed submission is tracked as an extra event only for time-limited
                    // tasks.
                    submitAnswers()
                    if (timeLimited) {
                        val props = mapOf(
                            FridayConstants.FridayEventProps.taskId to taskId,
                            FridayConstants.FridayEventProps.subject to subjectName
                        )
                        FridayUtil.trackEventWithProps(
                            "pad_time_limit_task_own_commit",
                            props
                        )
                    }
                }

                override fun onNegativeClick(dialog: AlertDialog) {
                }
            })
            .build()
            .show()
    }

    /**
     * Shows the plain leave-confirmation dialog used for untimed tasks.
     */
    private fun showQuitDialog(hint: String) {
        AlertDialog.Builder(this)
            .setTitle(R.string.quit_question_title)
            .setMessage(hint)
            .setActionText(R.string.quit)
            .setCancelText(R.string.cancel)
            .setOnClickListener(object : IOnClickListener {
                override fun onPositiveClick(dialog: AlertDialog) {
                    // Calls the superclass onBackPressed so that this class's override, which
                    // would show the dialog again, is skipped.
                    super@TaskPaperAnswerActivity.onBackPressed()
                }

                override fun onNegativeClick(dialog: AlertDialog) {
                }
            })
            .build()
            .show()
    }

    /**
     * The timed-exit dialog renders its message as HTML and offers the choice to continue
     * answering.
     */
    private fun showTimedExitDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.time_limited_exercise_exit)
            .setMessageHtml(getString(R.string.time_limited_exercise_exit_tips))
            .setActionText(R.string.quit)
            .setCancelText(R.string.continue_answer)
            .setOnClickListener(object : IOnClickListener {
                override fun onPositiveClick(dialog: AlertDialog) {
                    super@TaskPaperAnswerActivity.onBackPressed()
                }

                override fun onNegativeClick(dialog: AlertDialog) {
                }
            })
            .build()
            .show()
    }

    /**
     * Cannot be dismissed by back or by touching outside, so the only way out is the report
     * button.
     */
    private fun showUploadSuccessDialog() {
        val alertDialog: AlertDialog = AlertDialog.Builder(this)
            .setTitle(R.string.upload_attachment_success)
            .setActionText(
                R.string.view_the_report,
                ResourcesCompat.getColor(resources, R.color.primary, null)
            )
            .setOnClickListener(object : IOnClickListener {
                override fun onPositiveClick(dialog: AlertDialog) {
                    openReport()
                }

                override fun onNegativeClick(dialog: AlertDialog) {
                }
            }).build()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    /**
     * Shown when exam detail fails with status 6473. It cannot be dismissed either, and its only
     * action opens the question detail.
     */
    private fun showFinishedDialog() {
        val alertDialog: AlertDialog = AlertDialog.Builder(this)
            .setTitle(R.string.exercise_finished)
            .setActionText(
                R.string.view_the_report,
                ResourcesCompat.getColor(resources, R.color.primary, null)
            )
            .setOnClickListener(object : IOnClickListener {
                override fun onPositiveClick(dialog: AlertDialog) {
                    QuestionDetailActivity.startWithExtras(this@TaskPaperAnswerActivity, taskId)
                    // This finish() goes through the override, which also reopens the task through
                    // Router and saves time and answers.
                    finish()
                }

                override fun onNegativeClick(dialog: AlertDialog) {
                }
            }).build()
        alertDialog.setCancelable(false)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.show()
    }

    override fun getBodyView(): View? {
        return null
    }

    override fun getExtraLayoutRes(): Int? {
        return R.layout.answer_paper_layout
    }

    /**
     * Back first closes a visible formula input. Otherwise a timed task shows the timed exit
     * dialog and an untimed task shows the plain quit dialog.
     */
    override fun onBackPressed() {
        val inputView = formulaInputView
        if (inputView != null && inputView.visibility == View.VISIBLE) {
            formulaInputView?.dismiss()
        } else if (timeLimited) {
            showTimedExitDialog()
        } else {
            val hint = getString(R.string.quit_question_hint)
            showQuitDialog(hint)
        }
    }

    /**
     * Final submission: it does nothing when the questions are not loaded; otherwise it flushes
     * per-question time so the current question is counted.
     */
    private fun submitAnswers() {
        examQuestions?.let { questions ->
            viewModel.flushQuestionTime()
            // Both analytics events share one property map, built before the request.
            val eventProps = buildEventProps()
            FridayUtil.trackEventWithProps(
                "pad_task_details_submit",
                eventProps
            )
            FridayUtil.trackEventWithProps(
                "finish_stu_exam",
                eventProps
            )
            // Unlike saveAnswers, this call passes true. The answers are posted through postAnswer
            // only after this stage succeeds, and postAnswerResult handles the outcome.
            viewModel.submitAnswers(
                taskId,
                getElapsedTime(),
                ExerciseDetailTransformer.toAnswerList(
                    questions,
                    viewModel.questionTimes,
                    viewModel.answerMap,
                    viewModel.taskId
                ),
                true
            ).observe(this, Observer { s ->
                when (s?.status) {
                    SUCCESS -> {
                        viewModel.postAnswer(taskId)
                    }
                    ERROR -> {
                        // On failure the loading view is removed and a toast is shown, leaving the
                        // user on the page to retry.
                        findViewById<FrameLayout>(R.id.answer_question_content_view).removeLoadingView()
                        Toast.makeText(
                            this@TaskPaperAnswerActivity,
                            R.string.common_request_error,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    else -> {
                    }
                }
            })
        }
    }

    /**
     * paperTime is -1 when no timer exists, because getElapsedTime returns -1 in that case.
     */
    private fun buildEventProps(): Map<String, Any> {
        val props = mutableMapOf<String, Any>()
        props[FridayConstants.FridayEventProps.paperTime] = getElapsedTime()
        props[FridayConstants.FridayEventProps.taskId] = taskId
        props[FridayConstants.FridayEventProps.releaseType] = releaseType
        props[FridayConstants.FridayEventProps.questionDegree] = difficulty
        props[FridayConstants.FridayEventProps.subject] = subjectName
        props[FridayConstants.FridayPropsKey.workType] = getString(R.string.task_type_paper)
        return props
    }

    /**
     * Every exit path runs this: the task is reopened through Router when a studyTask is
     * registered, and the time and a draft of the answers are saved.
     */
    override fun finish() {
        super.finish()
        Router.studyTask?.openTask(this, taskId)
        viewModel.saveExerciseTime(taskId, getElapsedTime())
        saveAnswers()
    }

    /**
     * Draft save: the same answer list as submitAnswers, but without the trailing flag. It is
     * skipped after submission and when no questions are loaded.
     */
    private fun saveAnswers() {
        if (!submitted) {
            examQuestions?.let { questions ->
                viewModel.flushQuestionTime()
                viewModel.submitAnswers(
                    taskId,
                    getElapsedTime(),
                    ExerciseDetailTransformer.toAnswerList(
                        questions,
                        viewModel.questionTimes,
                        viewModel.answerMap,
                        viewModel.taskId
                    )
                )
            }
        }
    }

    override fun shouldIntercept(taskId: String): Boolean {
        return false
    }

    /**
     * Moves the view model, the answer panel and selectedIndex to the chosen navigator position.
     */
    override fun onSelectChanged(position: Int, view: ISelectorItemView?, isPending: Boolean) {
        viewModel.switchQuestion(position)
        selectedIndex = position
        findViewById<PaperAnswerPanelView>(R.id.paperAnswerPanelView).selectQuestion(position)
    }

    /**
     * Keeps the navigator in step when the panel changes the question itself.
     */
    override fun onQuestionChanged(position: Int) {
        findViewById<QuestionListView>(R.id.question_list).selectPosition(position)
    }

    /**
     * Builds the navigator's status text for a question from the chosen option indexes and stores
     * it in statusTextMap.
     */
    override fun onAnswerChanged(position: Int, sorted: List<Int>) {
        val answerStringBuilder = StringBuilder()
        examQuestions?.get(position)?.let { exerciseQuestionVO ->
            when (exerciseQuestionVO.type) {
                // Type 3 shows the body of the first chosen option, if that index exists in
                // options; for example, sorted [1] with three options gives options[1].body.
                3 -> {
                    if (sorted.isNotEmpty() && exerciseQuestionVO.options.size > sorted[0]) {
                        answerStringBuilder.append(exerciseQuestionVO.options[sorted[0]].body)
                    }
                }
                else -> {
                    // Other types map indexes to letters from 'A'; for example, sorted [0, 2]
                    // gives "AC". An empty list stores an empty string.
                    for (index in sorted) {
                        answerStringBuilder.append(('A'.toInt() + index).toChar())
                    }
                }
            }
            viewModel.statusTextMap[position] = answerStringBuilder.toString()
            findViewById<QuestionListView>(R.id.question_list).refreshPendingPosition(position)
        }
    }

    /**
     * The base activity's right-view action goes through the same checks as the commit button.
     */
    override fun addRightView() {
        validateCommit()
    }

    /**
     * Called on every timer tick; it auto-submits once a timed countdown has finished.
     */
    private fun submitIfTimeUp() {
        if (timerView?.isFinished == true && timeLimited) {
            submitAnswers()
        }
    }

    /**
     * In timed mode the timer value plus timeOffset is returned; for example, 120 on the timer and
     * a saved 300 give 420. Untimed mode returns the timer value alone, since that timer already
     * started from the saved time. Without a timer the result is -1.
     */
    private fun getElapsedTime(): Int {
        return timerView?.run {
            if (timeLimited) {
                getTime() + timeOffset
            } else {
                getTime()
            }
        } ?: -1
    }

    /**
     * Initialised when the activity is constructed, so it already exists when onCreate registers
     * it with ExamEventHandler.
     */
    private val examEventListener = object : ExamEventListener() {
        override fun onPictureLongPress() {
            FridayUtil.trackEventWithProp(
                "pad_gap_filling_picture_long_press",
                FridayConstants.FridayPropsKey.workType,
                getString(R.string.task_type_paper)
            )
        }
    }

    /**
     * Handles a formula keyboard response. With no body it only reopens the soft input.
     */
    private fun handleFormulaInput(data: KeyBoardResponseData?) {
        FLog.info("TaskPaperAnswerActivity", data.toString())
        if (data?.data?.body == null) {
            formulaInputView?.showSoftInput()
        }
        data?.data?.body?.let { formulaBody ->
            if (formulaBody.formulaId.isBlank()) {
                if (formulaBody.formula.isNotBlank()) {
                    val blankFormulaCache = BlankFormulaCache()
                    blankFormulaCache.taskId = taskId
                    blankFormulaCache.formulaId = UUID.randomUUID().toString()
                    blankFormulaCache.questionId = blankFormulaCache.formulaId
                    blankFormulaCache.formula = formulaBody.formula
                    blankFormulaCache.formulaSrc = formulaBody.formulaSrc

                    StudentDBHelper.database?.blankFormulaDao()
                        ?.insertBlankFormula(blankFormulaCache)
                    formulaInputView?.insertFormula(taskId, blankFormulaCache.formulaId)
                }
            } else {
                // A known formulaId edits an existing formula. Blank text deletes the row for this
                // task and id, any other text is inserted, and the input view is updated in both
                // cases.
                val blankFormulaCache = BlankFormulaCache()
                blankFormulaCache.taskId = taskId
                blankFormulaCache.questionId = formulaBody.formulaId
                blankFormulaCache.formulaId = formulaBody.formulaId
                blankFormulaCache.formula = formulaBody.formula
                blankFormulaCache.formulaSrc = formulaBody.formulaSrc
                if (blankFormulaCache.formula.isBlank()) {
                    StudentDBHelper.database?.blankFormulaDao()
                        ?.deleteBlankFormulaByTaskAndQuestion(
                            blankFormulaCache.taskId,
                            blankFormulaCache.formulaId
                        )
                } else {
                    StudentDBHelper.database?.blankFormulaDao()
                        ?.insertBlankFormula(blankFormulaCache)
                }
                formulaInputView?.updateFormula(blankFormulaCache)
            }
            // Reopens the soft input once the body has been handled.
            formulaInputView?.showSoftInput()
        }
    }

    /**
     * Builds the timer once. Its listener saves the elapsed time whenever the tick value is a
     * multiple of 10 (10, 20, 30 and so on), and checks for time-up on every tick.
     */
    override fun getCenterView(): View? {
        if (timerView == null) {
            timerView = TimerTextView(this).apply {
                setTextColor(ContextCompat.getColor(this.context, R.color.textPrimary))
                setTextSizeDimen(R.dimen.text_medium)
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                timeTickListener = object : TimerTextView.ITimerListener {
                    override fun onTick(time: Int) {
                        if (time % 10 == 0) {
                            viewModel.saveExerciseTime(taskId, getElapsedTime())
                        }
                        submitIfTimeUp()
                    }
                }
            }
        }
        return timerView
    }

    override fun getStatusBarColor(): Int {
        return Color.WHITE
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Density conversion is applied to the global resources on every access, before they are
     * returned.
     */
    override fun getResources(): Resources {
        AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources())
        return super.getResources()
    }

    companion object {
        /**
         * Launches the screen. Null releaseType or difficulty is stored as an empty string, so
         * readIntentExtras reads a non-null value for those two keys.
         */
        fun start(
            context: Context,
            taskId: String,
            firstTimeToAnswer: Boolean,
            hasImage: Boolean,
            subjectName: String,
            releaseType: String?,
            difficulty: String?
        ) {
            val starter = Intent(context, TaskPaperAnswerActivity::class.java)
            starter.putExtra("taskId", taskId)
            starter.putExtra("first_time_to_answer", firstTimeToAnswer)
            starter.putExtra("key_has_image", hasImage)
            starter.putExtra("key_subject_name", subjectName)
            starter.putExtra("key_release_type", releaseType ?: "")
            starter.putExtra("key_task_difficulty", difficulty ?: "")
            context.startActivity(starter)
        }
    }
}
