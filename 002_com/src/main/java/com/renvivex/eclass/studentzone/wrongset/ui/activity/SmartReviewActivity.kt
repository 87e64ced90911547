/*
 * Runs the smart-review screen, which swaps among three panels (subject selection, chapter
 * selection and the review entrance) by toggling their visibility. The activity keeps the chosen
 * book and some entrance flags, and QuestionsViewModel holds the selected chapters and two
 * LiveData results. Tapping start first asks the view model for an unfinished review. Its result
 * either opens a resume-or-restart dialog or publishes a new task. A successful publish, or
 * choosing to resume, launches AnswerQuestionActivity, returns RESULT_OK and closes this screen,
 * and finishing always clears the view model's results.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View

import com.renvivex.eclass.studentzone.base.widget.dialog.AlertDialog
import com.renvivex.eclass.studentzone.base.widget.dialog.IOnClickListener
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.common.utils.showToast
import com.renvivex.eclass.studentzone.exercise.ui.activity.AnswerQuestionActivity
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.wrongset.R
import com.renvivex.eclass.studentzone.wrongset.viewmodel.QuestionsViewModel
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import kotlinx.android.synthetic.main.activity_smart_review.*
import kotlinx.android.synthetic.main.layout_smart_review_entrance.*
import kotlinx.android.synthetic.main.layout_smart_review_select_chapters.*

/**
 * 智能复习页
 * */
class SmartReviewActivity : FragmentActivity() {


    // Every load, publish and chapter selection goes through this view model, and this activity
    // observes its results.
    private val questionsViewModel: QuestionsViewModel by viewModelDelegate(QuestionsViewModel::class)

    // Read once from the launching intent, defaulting to false, and only forwarded to the entrance
    // panel.
    private var graspedQuestions: Boolean = false
    /**
     * 是否选择过书籍
     * */
    private var bookSelected: Boolean = false

    /**
     * 当前选择的书
     * */
    private var selectedBook: QuestionsVO.Book? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smart_review)

        // Seeded from the view model so the entrance can show a book before the user picks a
        // subject on this screen.
        selectedBook = questionsViewModel.getSelectedBook()
        graspedQuestions = intent.getBooleanExtra(EXTRA_GRASPED_QUESTIONS, false)
        // The observers also pick the first panel shown, through the selected-book stream.
        observeViewModel()

        imageViewClose.setOnClickListener {
            finish()
        }

        textViewChangeChapters.setOnClickListener {
            FridayUtil.trackEvent("change_review_chapter")
            openChapterSelection()
        }

        textViewStartAnswer.setOnClickListener {
            questionsViewModel.loadLastUnfinishedReview()
        }

        textViewOK.setOnClickListener {
            val res = selectChaptersView.getSelectedChapters()
            // An empty selection is ignored, and the chapter panel stays open until at least one
            // chapter is chosen.
            if (res.isNotEmpty()) {
                questionsViewModel.setSelectedChapters(res)
                showEntranceView()
            }
        }

        entranceView.onBackBtnClicked = {
            showSubjectSelection()
        }

        // Choosing a subject points the chapter panel at that book and marks a book as explicitly
        // chosen before returning to the entrance.
        selectSubjectView.onSubjectSelected = { book ->
            selectChaptersView.setBookId(book.bookId)
            bookSelected = true
            selectedBook = book

            showEntranceView()
        }

        imageViewBack.setOnClickListener {
            showEntranceView()
        }
    }

    private fun observeViewModel() {
        questionsViewModel.publishResult.observe(this, Observer {
            // The overlay is removed for every status, and LOADING adds it back, so at most one
            // stays visible.
            smartReviewRootView.removeLoadingView()
            when (it?.status) {
                RepositoryData.Status.ERROR -> {
                    if (it.message == "business_defined") {
                        showToast(R.string.cannot_publish_new_task)
                    } else {
                        showToast(R.string.network_error)
                    }
                }
                RepositoryData.Status.SUCCESS -> {
                    // Starts answering the newly published task, whose id is it.data, with the
                    // chapter's subject name and the fixed arguments passed as they stand.
                    AnswerQuestionActivity.launch(this, it.data!!, false,
                            6,
                            true, selectedBook!!.subjectName)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                RepositoryData.Status.LOADING -> {
                    smartReviewRootView.addLoadingView()
                }
                else -> {
                }
            }
        })

        // Result of the unfinished-review lookup triggered by the start button.
        questionsViewModel.lastUnfinishedReview.observe(this, Observer {
            when (it?.status) {
                RepositoryData.Status.ERROR -> {
                    // A "business_defined" error is treated like having no unfinished review, so a
                    // new task is published and the overlay stays until publishResult reports.
                    if (it.message == "business_defined") {
                        submitReviewTask()

                    } else {
                        // 加载失败
                        smartReviewRootView.removeLoadingView()
                        showToast(R.string.network_error)
                    }
                }
                RepositoryData.Status.SUCCESS -> {
                    // 加载成功
                    val taskId = it.data
                    // A null or blank id means nothing is in progress. For example, a result of ""
                    // falls through to publishing a new review.
                    if (!taskId.isNullOrBlank()){ // 有进行中的智能复习，弹窗提示
                        showLastReviewDialog(taskId!!)
                    } else {
                        // 没有进行中的智能复习，发起新一轮复习
                        submitReviewTask()
                    }
                }
                RepositoryData.Status.LOADING -> {
                    smartReviewRootView.addLoadingView()
                }
                else -> {

                }
            }
        })

        questionsViewModel.observeSelectedBook(this)
                .subscribeBy({
                    // A book with an empty bookId means nothing is chosen yet, so the user must
                    // pick a subject first.
                    if (it.bookId.isEmpty()) { // 没有选择的书籍
                        showSubjectSelection()
                    } else { // 已有选择的书籍
                        showEntranceView()
                    }
                })
    }

    private fun showLastReviewDialog(taskId: String) {
        // The dialog cannot be dismissed by back or outside taps, so the user must either resume
        // the given task or start a new one.
        AlertDialog.Builder(this)
                .setTitle(R.string.whether_start_last_review)
                .setMessage(R.string.last_review_not_finished_yet)
                .setActionText(R.string.start_last_review_task)
                .setCancelText(R.string.start_new_review_task)
                .setOnClickListener(object : IOnClickListener{
                    override fun onPositiveClick(dialog: AlertDialog) {
                        AnswerQuestionActivity.launch(this@SmartReviewActivity,
                                taskId, false,
                                6,
                                true, selectedBook!!.subjectName)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onNegativeClick(dialog: AlertDialog) {
                        submitReviewTask()
                    }
                })
                .build()
                .apply {
                    setCanceledOnTouchOutside(false)
                    setCancelable(false)
                }.show()
    }

    // Does nothing when no book is selected. Otherwise it publishes with the book's subjectCode
    // and the chapter list currently held by the view model.
    private fun submitReviewTask() {
        selectedBook?.run {
            val chapterList = questionsViewModel.getSelectedChapterList()
            questionsViewModel.publishSmartReviewTask(subjectCode, chapterList)
        }
    }

    override fun finish() {
        super.finish()
        // Runs on every exit path, including the two success paths that call finish, so results
        // from this visit are not left in the view model.
        questionsViewModel.clearResults()
    }

    private fun showEntranceView() {
        entranceView.visibility = View.VISIBLE
        selectSubjectView.visibility = View.GONE
        selectChaptersView.visibility = View.GONE


        /**
         * 根据当前选择的书籍更新入口信息
         * */
        entranceView.updateEntrance(selectedBook?.bookId, graspedQuestions, bookSelected)
    }

    private fun showSubjectSelection() {
        entranceView.visibility = View.GONE
        selectChaptersView.visibility = View.GONE

        selectSubjectView.visibility = View.VISIBLE
    }

    private fun openChapterSelection() {

        // Preloads the panel with the current chapter list so reopening it shows the existing
        // selection.
        selectChaptersView.setSelectedChapters(questionsViewModel.getSelectedChapterList())

        entranceView.visibility = View.GONE
        selectSubjectView.visibility = View.GONE

        selectChaptersView.visibility = View.VISIBLE
    }

    override fun onPause() {
        // Zero animation ids turn off the transition animation as the screen leaves the
        // foreground.
        overridePendingTransition(0, 0)
        super.onPause()
    }

    companion object {
        private const val EXTRA_GRASPED_QUESTIONS = "extra_grasped_questions"
    }

}
