package com.renvivex.eclass.studentzone.exercise.ui.activity

import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Html
import android.view.Gravity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.renvivex.eclass.libexam.navigation.QuestionListView
import com.renvivex.eclass.libexam.selector.BaseSelectorController
import com.renvivex.eclass.libexam.selector.IClickInterceptor
import com.renvivex.eclass.libexam.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.activity.SecondaryBaseActivity
import com.renvivex.eclass.studentzone.base.widget.dialog.AlertDialog
import com.renvivex.eclass.studentzone.base.widget.dialog.IOnClickListener
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.removeErrorView
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.TimerTextView
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.AttachmentDelListener
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.AttachmentReUploadListener
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.AudioUploadListener
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.IOpenDrawBoard
import com.renvivex.eclass.studentzone.exercise.ui.widget.selector.QuestionOptionsAdapterBuilder
import com.renvivex.eclass.studentzone.exercise.viewmodel.ExerciseViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.ImagePickerViewModel
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.BoardThumbVO
import com.renvivex.eclass.studentzone.exercise.vo.drawboard.DrawBoardActivityVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExamQuestionVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseDetailTransformer
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.router.Router
import com.renvivex.eclass.studentzone.ui.activity.DrawBoardActivity

/**
 * Answering an exercise task (or a smart review) one question at a time: the question list on the
 * side, the current question with its options or blanks, the timer and the commit button. The
 * exam detail is shown by ExamDetailObserver; the report opens through the exercise router.
 */
class AnswerQuestionActivity : SecondaryBaseActivity(), BaseSelectorController.IOnSelectChangedListener,
        IClickInterceptor, AdapterView.OnItemClickListener {

    private lateinit var taskId: String
    private var firstTime = false
    private var smartReview = false
    private var subjectName = ""
    private var timeLimited = false
    private var submitted = false
    private var timerView: TimerTextView? = null
    private var commitView: TextView? = null
    private val viewModel by viewModelDelegate(ExerciseViewModel::class)
    private val imagePickerViewModel by viewModelDelegate(ImagePickerViewModel::class)
    private var subjectAdapter: QuestionOptionsAdapterBuilder.SubjectedAdapter? = null
    private var questions: List<ExamQuestionVO> = emptyList()
    private var selectedIndex = 0
    private lateinit var stemView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        taskId = intent.getStringExtra(KEY_TASK_ID) ?: ""
        firstTime = intent.getBooleanExtra(KEY_FIRST_TIME, false)
        smartReview = intent.getBooleanExtra(KEY_SMART_REVIEW, false)
        subjectName = intent.getStringExtra(KEY_SUBJECT_NAME) ?: ""
        viewModel.taskId = taskId
        viewModel.clearResults()
        findViewById<QuestionListView>(R.id.question_list).setOnSelectChangedListener(this)
        findViewById<QuestionListView>(R.id.question_list).interceptor = this
        stemView = TextView(this).apply {
            id = R.id.question_content
            setTextColor(ContextCompat.getColor(context, R.color.textPrimary))
            setPadding(24, 24, 24, 24)
        }
        findViewById<ListView>(R.id.answer_list).apply {
            addHeaderView(stemView, null, false)
            onItemClickListener = this@AnswerQuestionActivity
        }
        viewModel.examDetailData.observe(this, ExamDetailObserver(this))
        viewModel.postAnswerResult.observe(this, Observer { result ->
            findViewById<FrameLayout>(R.id.answer_question_content_view).removeLoadingView(true)
            when (result?.status) {
                RepositoryData.Status.SUCCESS -> openReport()
                // 6473: the task was committed already, so its report is shown.
                RepositoryData.Status.ERROR -> if (result.statusCode == 6473) openReport() else
                    Toast.makeText(this, R.string.common_request_error, Toast.LENGTH_SHORT).show()
                else -> {
                }
            }
        })
        // A photo taken (or picked from the gallery) on the camera screen that the router opens comes back through
        // the picker and is uploaded as the current question's picture answer.
        Router.exercise?.queryExerciseCount(this) { path -> viewModel.uploadImages(selectedIndex, listOf(path), 2) }
        // The pages saved on the drawing board (or the photo editor) come back through the picker as the current
        // question's pictures, as on the paper's answer screen; the question is then shown with them.
        imagePickerViewModel.thumbs.observe(this, Observer { entries ->
            if (entries == null) return@Observer
            try {
                viewModel.takeBoardThumbs(selectedIndex, entries)
                showQuestion(selectedIndex)
            } catch (e: Exception) {
                Logger.log("AnswerQuestionActivity", e.message.toString())
            } finally {
                imagePickerViewModel.reset()
            }
        })
        // A picture's upload shows on it (added, progress, done or failed) as the view model keeps it.
        viewModel.attachmentUploadResult.observe(this, Observer { upload ->
            if (upload?.type != 1 || questions.getOrNull(selectedIndex)?.uuid != upload.questionId) return@Observer
            val answer = viewModel.getAnswer(upload.questionId, upload.taskId) ?: return@Observer
            subjectAdapter?.restoreAnswer(answer, upload.imageIndex, upload.progress, upload.filePath, upload.taskId, 1)
        })
        viewModel.getExamDetail(taskId)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.saveExerciseTime(taskId, timerView?.getTime() ?: -1)
        timerView?.stop()
    }

    fun getCommitButton(): TextView? = commitView

    fun getExerciseViewModelFor(): ExerciseViewModel = viewModel

    fun isFirstTime(): Boolean = firstTime

    fun getTaskId2(): String = taskId

    fun setTimeLimitedFor(limited: Boolean) {
        timeLimited = limited
    }

    fun isTimeLimited(): Boolean = timeLimited

    fun getTimerView(): TimerTextView? = timerView

    fun reloadExamFor() {
        findViewById<FrameLayout>(R.id.answer_question_content_view).removeErrorView()
        viewModel.getExamDetail(taskId)
    }

    /** The task was finished already (6473): its report is shown instead. */
    fun handleLessQuestionError() {
        Toast.makeText(this, R.string.exercise_finished, Toast.LENGTH_SHORT).show()
        openReport()
    }

    fun setupQuestionsFor(list: List<ExamQuestionVO>?, titles: List<String>?) {
        questions = list ?: emptyList()
        val questionList = findViewById<QuestionListView>(R.id.question_list)
        if (questions.size < 2) {
            questionList.visibility = View.GONE
        } else {
            questionList.visibility = View.VISIBLE
            titles?.let { questionList.setQuestionTitles(it.withIndex().associate { t -> t.index to t.value }) }
            questionList.setQuestionCount(questions.size)
        }
        if (questions.isNotEmpty()) {
            showQuestion(0)
        }
    }

    /** The question's board pictures (source type at most 1), the pages a drawing board opens on. */
    private fun boardPages(images: List<AudioUploadModel>) = images.filter { it.sourceType <= 1 }.sortedBy { it.index }

    private fun showQuestion(index: Int) {
        selectedIndex = index
        viewModel.switchQuestion(index)
        val question = questions[index]
        stemView.text = Html.fromHtml(question.question.replace("\${blank}", " _______ "))
        val saved = viewModel.getAnswer(question.uuid) ?: emptyList()
        val list = findViewById<ListView>(R.id.answer_list)
        list.clearChoices()
        subjectAdapter = null
        when (question.type) {
            // A fill-in: one input a "${blank}" marker, restored from the saved answers.
            4 -> {
                list.choiceMode = ListView.CHOICE_MODE_NONE
                val count = StringUtils.countOccurrences(question.question, "\${blank}")
                list.adapter = BlankAdapter(count, saved)
            }
            // A subjective question is answered with attachments: pictures (option "1") and an
            // audio recording (option "2"), each uploaded as soon as it is made.
            5 -> {
                list.choiceMode = ListView.CHOICE_MODE_NONE
                val adapter = QuestionOptionsAdapterBuilder.createAdapter(this, 5, question.question, question.options,
                        saved, taskId, null, null) as QuestionOptionsAdapterBuilder.SubjectedAdapter
                // A picture is uploaded again, or removed with its upload, as the paper's subjective panel has it.
                adapter.setListeners(object : AttachmentReUploadListener {
                    override fun onAttachmentReUpload(path: String) {
                        viewModel.onAnswerChanged(index, path)
                    }
                }, object : AttachmentDelListener {
                    override fun onAttachmentDelete(path: String) {
                        viewModel.getExtraCount(index, path)
                    }
                }, object : AudioUploadListener {
                    override fun onUploadStart(item: String) {}

                    override fun onUploadSuccess(item: String, recordSec: Int, path: String) {
                        viewModel.saveAudio(index, item, recordSec, path)
                        viewModel.onImagePrepared(index, item, recordSec, path)
                    }
                }, object : AttachmentDelListener {
                    override fun onAttachmentDelete(path: String) {
                        viewModel.onItemRemoved(index, path)
                    }
                }, null, this, object : IOpenDrawBoard {
                    override fun openDrawBoardFromCamera() {
                        Router.exercise?.setExerciseMode(this@AnswerQuestionActivity, true, true)
                    }

                    // The drawing board opens on the question's board pictures (source type at most 1), with a new
                    // page after them.
                    override fun openDrawBoardFromImage() {
                        val images = viewModel.getImageAnswer(question.uuid, 1)
                        val pages = boardPages(images)
                        DrawBoardActivity.start(this@AnswerQuestionActivity, DrawBoardActivityVO(
                                pages.map { BoardThumbVO(it.localPath, it.mTaskId) }, taskId, question.uuid, pages.size, images.size))
                    }

                    // A tapped photo (source type 2) opens alone on the photo editor; a board picture opens on the
                    // board among the question's board pictures.
                    override fun openDrawBoardWithPath(path: String) {
                        val images = viewModel.getImageAnswer(question.uuid, 1)
                        val target = images.firstOrNull { it.mTaskId == path } ?: return
                        val pages = if (2 == target.sourceType) listOf(target) else boardPages(images)
                        val drawData = DrawBoardActivityVO(pages.map { BoardThumbVO(it.localPath, it.mTaskId) }, taskId,
                                question.uuid, pages.indexOf(target), images.size)
                        if (2 == target.sourceType) {
                            ImageEditActivity.start(this@AnswerQuestionActivity, drawData)
                        } else {
                            DrawBoardActivity.start(this@AnswerQuestionActivity, drawData)
                        }
                    }
                }, null)
                list.adapter = adapter
                subjectAdapter = adapter
            }
            // Type 2 allows several choices; every other type keeps one. A true-or-false question
            // without options gets the two of the resources.
            else -> {
                val labels = if (question.type == 3 && question.options.isEmpty()) {
                    resources.getStringArray(R.array.true_or_false_options).mapIndexed { i, body -> "${'A' + i}. $body" }
                } else {
                    question.options.map { "${it.option}. ${Html.fromHtml(it.body ?: "")}" }
                }
                list.choiceMode = if (question.type == 2) ListView.CHOICE_MODE_MULTIPLE else ListView.CHOICE_MODE_SINGLE
                list.adapter = ArrayAdapter(this, if (question.type == 2) android.R.layout.simple_list_item_multiple_choice
                        else android.R.layout.simple_list_item_single_choice, labels)
                // Saved answers are option positions; row 0 is the question.
                saved.mapNotNull { it.toIntOrNull() }.forEach { list.setItemChecked(it + 1, true) }
            }
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val question = questions.getOrNull(selectedIndex) ?: return
        val list = findViewById<ListView>(R.id.answer_list)
        if (list.choiceMode == ListView.CHOICE_MODE_NONE) return
        // Once the answers are sent the choice stays as it was.
        if (shouldIntercept()) {
            list.setItemChecked(position, !list.isItemChecked(position))
            return
        }
        val checked = list.checkedItemPositions
        val selected = (1 until list.count).filter { checked[it] }.map { (it - 1).toString() }
        viewModel.updateAnswer(question.type, selectedIndex, question.uuid, selected, "")
        findViewById<QuestionListView>(R.id.question_list).refreshAdapter()
    }

    /** A blank's text changed: the question's answer list takes it at the blank's index. */
    private fun onBlankChanged(index: Int, answer: String) {
        val question = questions.getOrNull(selectedIndex) ?: return
        val list = ArrayList(viewModel.getAnswer(question.uuid) ?: emptyList())
        while (list.size <= index) list.add("")
        list[index] = answer
        viewModel.updateAnswer(question.type, selectedIndex, question.uuid, list, "")
    }

    private inner class BlankAdapter(private val count: Int, saved: List<String>) : BaseAdapter() {
        private val inputs = (0 until count).map { i ->
            EditText(this@AnswerQuestionActivity).apply {
                hint = getString(R.string.fill_in_blank_hint, i + 1)
                setText(saved.getOrNull(i) ?: "")
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        if (!shouldIntercept()) onBlankChanged(i, s?.toString() ?: "")
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
            }
        }

        override fun getCount(): Int = count

        override fun getItem(position: Int): Any = inputs[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View = inputs[position]
    }

    override fun onSelectChanged(position: Int, view: ISelectorItemView?, isSelected: Boolean) {
        if (position != selectedIndex && position in questions.indices) {
            showQuestion(position)
        }
    }

    /** Once the answers are sent no answer may change. */
    override fun shouldIntercept(taskId: String): Boolean = submitted

    private fun validateCommit() {
        val answered = viewModel.getAnsweredCount()
        when {
            answered == 0 -> Toast.makeText(this, R.string.empty_commit, Toast.LENGTH_SHORT).show()
            !viewModel.areAllUploadsDone() -> AlertDialog.Builder(this)
                    .setTitle(R.string.commit_answer_deny)
                    .setMessage(getString(R.string.attachment_not_all_uploaded))
                    .setActionText(R.string.know)
                    .setOnClickListener(WarningDialogListener())
                    .build().show()
            questions.size > answered -> showCommitConfirm(getString(R.string.not_answered_left, questions.size - answered))
            else -> showCommitConfirm(getString(R.string.cannot_modify_after_commit_hint))
        }
    }

    private fun showCommitConfirm(hint: String) {
        AlertDialog.Builder(this)
                .setTitle(R.string.commit_answer_title)
                .setMessage(hint)
                .setActionText(R.string.commit_answer)
                .setCancelText(R.string.cancel)
                .setOnClickListener(object : IOnClickListener {
                    override fun onPositiveClick(dialog: AlertDialog) {
                        submitAnswers()
                    }

                    override fun onNegativeClick(dialog: AlertDialog) {
                    }
                })
                .build().show()
    }

    private fun submitAnswers() {
        viewModel.flushQuestionTime()
        submitted = true
        viewModel.submitAnswers(taskId, timerView?.getTime() ?: 0,
                ExerciseDetailTransformer.toAnswerList(questions, viewModel.questionTimes, viewModel.answerMap, taskId), true)
                .observe(this, Observer { s ->
                    when (s?.status) {
                        RepositoryData.Status.SUCCESS -> viewModel.postAnswer(taskId)
                        RepositoryData.Status.ERROR -> {
                            submitted = false
                            Toast.makeText(this, R.string.common_request_error, Toast.LENGTH_SHORT).show()
                        }
                        else -> {
                        }
                    }
                })
    }

    private fun openReport() {
        submitted = true
        Router.exercise?.startQuestionDetailActivity(this, taskId, title = subjectName)
        finish()
    }

    override fun getCenterView(): View? {
        if (timerView == null) {
            timerView = TimerTextView(this).apply {
                setTextColor(ContextCompat.getColor(context, R.color.textPrimary))
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)
            }
        }
        return timerView
    }

    override fun getRightView(): View? {
        // Hidden until the exam has loaded (ExamDetailObserver shows it).
        if (commitView == null) {
            commitView = TextView(this).apply {
                                setText(R.string.commit_answer)
                setTextColor(ContextCompat.getColor(context, R.color.primary))
                gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT)
                setOnClickListener { validateCommit() }
                visibility = View.GONE
            }
        }
        return commitView
    }

    override fun getBodyView(): View? = null

    override fun getExtraLayoutRes(): Int? = R.layout.activity_answer_question

    companion object {
        private const val KEY_TASK_ID = "taskId"
        private const val KEY_FIRST_TIME = "first_time_to_answer"
        private const val KEY_TYPE_ID = "type_id"
        private const val KEY_SMART_REVIEW = "smart_review"
        private const val KEY_RELEASE_TYPE = "key_release_type"
        private const val KEY_SOURCE_TYPE = "key_source_type"
        private const val KEY_SUBJECT_NAME = "key_subject_name"
        private const val KEY_FROM_ANSWER = "from_answer"

        /** The exercise router's form: a task of the list, or a review. */
        fun start(context: Context, taskId: String, isFirstTime: Boolean, typeId: Int, isSmartReview: Boolean,
                  releaseType: String?, sourceType: String?, subjectName: String?, isFromAnswer: Boolean) {
            val intent = Intent(context, AnswerQuestionActivity::class.java)
                    .putExtra(KEY_TASK_ID, taskId)
                    .putExtra(KEY_FIRST_TIME, isFirstTime)
                    .putExtra(KEY_TYPE_ID, typeId)
                    .putExtra(KEY_SMART_REVIEW, isSmartReview)
                    .putExtra(KEY_RELEASE_TYPE, releaseType)
                    .putExtra(KEY_SOURCE_TYPE, sourceType)
                    .putExtra(KEY_SUBJECT_NAME, subjectName)
                    .putExtra(KEY_FROM_ANSWER, isFromAnswer)
            context.startActivity(intent)
        }

        /** The smart review's form. */
        fun launch(context: Context, taskId: String, isFirstTime: Boolean, typeId: Int, isSmartReview: Boolean,
                   subjectName: String?) {
            start(context, taskId, isFirstTime, typeId, isSmartReview, null, null, subjectName, false)
        }
    }
}
