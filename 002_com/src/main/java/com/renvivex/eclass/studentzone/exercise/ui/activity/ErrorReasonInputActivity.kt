/*
 * Shows a screen for picking a wrong-answer reason and writing a note for one question, then
 * submits both through ErrorReasonViewModel. The two companion starters pack the question data
 * into extras. onCreate loads the reason list if needed and waits for it: on success it reads the
 * extras, binds the reasons and fills the note, and on failure it closes the screen. A commit
 * sends the request to one of two view model methods, picked by the flag from the starter, and
 * reports back through onCommitSuccess or onCommitError. Drafts are saved in onStop and cleared
 * after a successful commit, and the shared errorReason value is set on commit and replaced by a
 * blank record in finish.
 */
package com.renvivex.eclass.studentzone.exercise.ui.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import com.renvivex.eclass.studentzone.base.activity.StudentBaseActivity
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.utils.showToast
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.viewmodel.ErrorReasonViewModel
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.ErrorReason
import kotlinx.android.synthetic.main.error_reason_detail_input.*

class ErrorReasonInputActivity : StudentBaseActivity() {

    // Shared with commit and finish: errorReason is set to the submitted record on commit and
    // overwritten with a blank record when the screen is closed through finish.
    private val questionViewModel by viewModelDelegate(ErrorReasonViewModel::class)

    companion object {
        // Leaves out with_wrong_question_id and question_type, so the screen falls back to false
        // and 0 and commits through commitErrorReason.
        fun start(context: Context, reason: String, note: String, questionId: String, subjectName: String) {
            Intent(context, ErrorReasonInputActivity::class.java).also {
                it.putExtra("error_reason", reason)
                it.putExtra("error_note", note)
                it.putExtra("question_id", questionId)
                it.putExtra("subject_name", subjectName)
            }.run {
                context.startActivity(this)
            }
        }

        // Sets with_wrong_question_id to true, which makes commitErrorReason call
        // commitErrorReasonWithWrongQuestionId instead.
        fun startWithWrongQuestion(context: Context, reason: String, note: String, questionId: String, questionType: Int,
                                   subjectName: String? = "") {
            Intent(context, ErrorReasonInputActivity::class.java).also {
                it.putExtra("error_reason", reason)
                it.putExtra("error_note", note)
                it.putExtra("question_id", questionId)
                it.putExtra("with_wrong_question_id", true)
                it.putExtra("question_type", questionType)
                it.putExtra("subject_name", subjectName)
            }.run {
                context.startActivity(this)
            }
        }
    }

    /**
     * 当前编辑错因的题目id
     */
    private var questionId: String = ""

    /**
     * 是否在错题集页面中调用
     */
    private var withWrongQuestionId: Boolean = false

    /**
     * 题目类型
     */
    private var questionType: String = ""

    /**
     * 埋点属性
     */
    private var sourcePage: String = FridayConstants.defaultLabel

    /**
     * 埋点属性
     */
    private var sourceModule: String = FridayConstants.defaultLabel

    /**
     * 题目所属科目名称
     */
    private var subjectName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupWindow()

        setContentView(R.layout.error_reason_detail_input)

        // Read here because onCommitSuccess uses it for tracking; a missing or null extra becomes
        // "".
        subjectName = intent.getStringExtra("subject_name") ?: ""

        limited_input_edit_text.setInputPadding(
            resources.getDimensionPixelSize(R.dimen.exercise_error_reason_item_padding_horizontal),
                resources.getDimensionPixelSize(R.dimen.exercise_error_reason_item_padding_vertical))
        limited_input_edit_text.setTextGravity(Gravity.TOP)

        // A new load starts only when there is no value yet or the last load ended in ERROR; a
        // LOADING or SUCCESS value already held by the view model is reused.
        if (questionViewModel.wrongAnswerReasons.value != null && questionViewModel.wrongAnswerReasons.value!!.status == RepositoryData.Status.ERROR) {
            // ERROR状态时重新加载
            questionViewModel.loadWrongAnswerReasons()
        } else if (questionViewModel.wrongAnswerReasons.value == null) {
            questionViewModel.loadWrongAnswerReasons()
        }
        questionViewModel.wrongAnswerReasons.observe(this, Observer { wrongAnswerReasons->
            val emptyView = empty_view
            // Cleared on every emission so that only a LOADING status shows the spinner.
            emptyView.removeLoadingView()
            when(wrongAnswerReasons?.status) {
                RepositoryData.Status.LOADING -> {
                    // show loading
                    emptyView.addLoadingView()
                }

                RepositoryData.Status.SUCCESS -> {
                    // refresh
                    questionId = intent.getStringExtra("question_id")
                    // Stored as text for the tracking props; a missing extra gives "0".
                    questionType = intent.getIntExtra("question_type", 0).toString()
                    withWrongQuestionId = intent.getBooleanExtra("with_wrong_question_id", false)
                    Logger.info("ErrorReasonInputActivity", "modify error reason: $questionId")
                    error_reason_select_view.bindReasons(intent.getStringExtra("error_reason"), questionViewModel.wrongAnswerReasons.value!!.data)
                    // A saved draft wins over the passed note; for example, draft "abc" is shown
                    // even when error_note is "xyz".
                    limited_input_edit_text.setText(
                            if (questionViewModel.getDraft(questionId) == null) intent.getStringExtra("error_note")
                            else questionViewModel.getDraft(questionId)!!)

                    // bind click listener
                    empty_view.setOnClickListener { finish() }
                    commit_button.setOnClickListener { commitErrorReason() }
                }

                RepositoryData.Status.ERROR -> {
                    // show error toast and close
                    showToast(R.string.network_error)
                    // Goes through the overridden finish, so errorReason is reset to a blank
                    // record.
                    finish()
                }
            }
        })
    }

    // Stores non-empty input as a draft keyed by questionId. Empty input writes nothing, so an
    // older draft for that question stays.
    override fun onStop() {
        super.onStop()

        // 缓存用户草稿
        if (limited_input_edit_text.getInputText().isNotEmpty()) {
            questionViewModel.saveDraft(questionId, limited_input_edit_text.getInputText())
        }
    }

    // Lets the content draw behind a transparent status bar; the layout flags are applied only on
    // API 23 and above.
    private fun setupWindow() {
        //透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        //绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = android.graphics.Color.TRANSPARENT
    }

    private fun commitErrorReason() {
        val reasonId = error_reason_select_view.getSelectedUid()
        // A negative uid means no reason is selected, so nothing is sent.
        if (reasonId < 0) {
            Toast.makeText(this, R.string.please_select_error_reason_first, Toast.LENGTH_SHORT).show()
        } else {
            // lock UI
            empty_view.addLoadingView()

            // commit record
            questionViewModel.errorReason.value = ErrorReason(reasonId, limited_input_edit_text.getInputText(), questionId, error_reason_select_view.getSelectedText())
            // True only when the screen was opened with startWithWrongQuestion.
            if (withWrongQuestionId) {
                questionViewModel.commitErrorReasonWithWrongQuestionId(
                    reasonId,
                    questionId,
                    limited_input_edit_text.getInputText(),
                    this::onCommitSuccess,
                    this::onCommitError
                )
            } else {
                questionViewModel.commitErrorReason(
                    reasonId,
                    questionId,
                    limited_input_edit_text.getInputText(),
                    this::onCommitSuccess,
                    this::onCommitError
                )
            }

            // friday tracking
            mutableMapOf(FridayConstants.FridayEventProps.wrongReason to error_reason_select_view.getSelectedName()).also {
                // This event fires as soon as the request is issued, before the commit succeeds or
                // fails.
                it[FridayConstants.FridayEventProps.textbook] = sourcePage
                it[FridayConstants.FridayEventProps.chapter] = sourceModule
                it[FridayConstants.FridayEventProps.questionType] = questionType
            }.run {
                FridayUtil.trackEventWithProps("mark_reason", this)
            }
        }
    }

    // Called by the view model once the commit request succeeds.
    private fun onCommitSuccess() {
        empty_view.removeLoadingView()

        // 移除已提交的草稿
        questionViewModel.saveDraft(questionId, "")

        mapOf(
                Pair(FridayConstants.FridayEventProps.subject, subjectName),
                Pair(FridayConstants.FridayEventProps.wrongReason, error_reason_select_view.getSelectedName())
        ).run {
            // 埋点 错因上报提交按钮点击
            FridayUtil.trackEventWithProps("pad_task_details_report_wrong_reason_submit", this)
        }
        // Calls super.finish directly to skip the override, so the submitted errorReason set in
        // commitErrorReason is kept rather than replaced by a blank record.
        super.finish()
    }

    // Removes the spinner and keeps the screen open, so the user can commit again.
    private fun onCommitError() {
        empty_view.removeLoadingView()

        showToast(R.string.network_error)
    }

    override fun finish() {
        super.finish()
        // Runs on every other way out (tapping empty_view, a load error), marking the question's
        // reason as blank with a false final flag.
        questionViewModel.errorReason.value = ErrorReason(0, "", questionId, "", false)
    }
}
