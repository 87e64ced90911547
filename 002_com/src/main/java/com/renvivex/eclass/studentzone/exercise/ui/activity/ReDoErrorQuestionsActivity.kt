/*
 * Runs a session for redoing previously wrong questions, reached from another screen with a
 * question id, a question count and an error-exercise filter, and returning results through
 * startActivityForResult. The view model loads each question; observers then switch between an
 * answering view and a report view and update the question list. Navigation through the list feeds
 * back through onSelectChanged, which asks the view model for the newly selected index. Formula
 * keyboard responses are cached in the view model and inserted into the input view. On finish, the
 * time spent and the lowest grasped and answered indices are reported.
 */
package com.renvivex.eclass.studentzone.exercise.ui.activity

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.renvivex.eclass.libexam.common.callback.KeyBoardActionHandler
import com.renvivex.eclass.libexam.keyboard.KeyBoardResponseData
import com.renvivex.eclass.libexam.navigation.QuestionListView
import com.renvivex.eclass.libexam.selector.BaseSelectorController
import com.renvivex.eclass.libexam.selector.ISelectorItemView
import com.renvivex.eclass.studentzone.activity.SecondaryBaseActivity
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.addLoadErrorView
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.addNetworkErrorView
import com.renvivex.eclass.studentzone.common.removeErrorView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.common.keyboard.KeyBoardEventHandler
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.QuestionView
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.RedoExerciseReportView
import com.renvivex.eclass.studentzone.exercise.viewmodel.ReDoErrorExerciseViewModel
import com.renvivex.eclass.studentzone.exercise.vo.exercise.RedoErrorExerciseVo
import com.renvivex.eclass.studentzone.exercise.vo.questions.QuestionsVO
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.ErrorExerciseFilter
import com.renvivex.eclass.studentzone.repository.model.task.BlankFormulaCache
import com.renvivex.eclass.studentzone.widget.exercise.FormulaEditTextInputView
import java.lang.System.currentTimeMillis
import java.util.UUID

class ReDoErrorQuestionsActivity : SecondaryBaseActivity(),
        BaseSelectorController.IOnSelectChangedListener {
    /**
     * Shared by the question view, the report view and all observers, so formula caches and
     * selection state live in one place for the activity's lifetime.
     */
    private val redoViewModel: ReDoErrorExerciseViewModel by viewModelDelegate(ReDoErrorExerciseViewModel::class)
    private lateinit var filter: ErrorExerciseFilter
    /**
     * Zero-based position in the question list. It starts at 0, so a selection event for index 0
     * is ignored by onSelectChanged.
     */
    private var currentIndex = 0
    private var bookName: String? = null
    private var subject: String? = null
    private lateinit var inputView: FormulaEditTextInputView
    private var startTime = 0L
        private var questionId = -1 // 需要跳转到的题目的id
        private var totalCount = 1
        /**
         * Stays -1 until the report view first reports a grasped question; finish only returns it
         * when it is non-negative.
         */
        private var minGraspedIndex = -1
        private var redoErrorExercise: RedoErrorExerciseVo = RedoErrorExerciseVo()
        /**
         * -2 means no report has been shown yet. The first report stores a starting index, any
         * later report stores -1, and finish only returns it when it is above -2.
         */
        private var minAnswerIndex = -2


    // 按钮群组拦截touch事件，避免透传到下层视图
    private val onTouchListener = View.OnTouchListener { _, _ -> true }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // KeyBoardActionHandler holds this listener until onDestroy clears it, and responses are
        // routed to handleKeyBoardResponse.
        KeyBoardActionHandler.setListener(object : KeyBoardEventHandler() {
            override fun onResponse(data: KeyBoardResponseData) {
                super.onResponse(data)
                handleKeyBoardResponse(data)
            }

            override fun onShow() {
                super.onShow()
                // inputView is assigned in setupViews, so this relies on the keyboard not calling
                // onShow before onCreate has finished.
                inputView.showSoftInput()
            }
        })
        questionId = intent.getIntExtra(QUESTION_ID, -1)
        totalCount = intent.getIntExtra(TOTAL_COUNT, 1)
        // The cast to a non-null type throws if the extra is missing, so every caller must supply
        // a filter; both companion starters do.
        filter = intent.getSerializableExtra(ERROR_EXERCISE_FILTER) as ErrorExerciseFilter
        bookName = intent.getStringExtra(BOOK_NAME)
        subject = intent.getStringExtra(SUBJECT)
        // Observers are attached before setupViews calls initData, so they are in place before the
        // view model is given its data.
        initLiveDataObservers()
        setupViews()
        startTime = currentTimeMillis()
    }


    private fun setupViews() {
        findViewById<FrameLayout>(R.id.next_question_button).setBackgroundResource(R.drawable.bg_item)
        // Clips only the first child of the button group to its outline.
        findViewById<FrameLayout>(R.id.button_group).getChildAt(0).clipToOutline = true
        findViewById<LinearLayout>(R.id.grasp_buttons_group).clipToOutline = true
        findViewById<FrameLayout>(R.id.button_group).setOnTouchListener(onTouchListener)
        findViewById<LinearLayout>(R.id.grasp_buttons_group).setOnTouchListener(onTouchListener)
        findViewById<QuestionView>(R.id.question_view).supportImage = false
        findViewById<QuestionView>(R.id.question_view).setViewModel(redoViewModel)
        inputView = findViewById(R.id.edit_text_input_view)
        findViewById<QuestionView>(R.id.question_view).setTextInputView(inputView)
        findViewById<QuestionListView>(R.id.question_list).setOnSelectChangedListener(this)
        // Titles are read from the view model before initData runs.
        findViewById<QuestionListView>(R.id.question_list).setQuestionTitles(redoViewModel.getQuestionTitles())

        // Previous starts disabled because the session opens at index 0. onSelectChanged updates
        // both buttons after that.
        findViewById<FrameLayout>(R.id.prev_question_button).isEnabled = false
        findViewById<TextView>(R.id.prev_question_button_text_view).isEnabled = false
        findViewById<RedoExerciseReportView>(R.id.redo_exercise_report_view).graspedListener = RedoExerciseReportView.IGraspedListener {
            // Keeps the smallest index reported. If nothing has been recorded yet, questionId
            // takes priority when it is non-negative. With questionId -1, reports of 4 and then 2
            // give 4 and then 2. With questionId 5, a first report of 7 stores 5.
            minGraspedIndex = if (minGraspedIndex < 0) {
                if (questionId >= 0) questionId else it
            } else if (minGraspedIndex <= it) minGraspedIndex else it
        }
        redoViewModel.initData(
            questionId,
            QuestionsVO.Entity(),
            totalCount,
            filter
        )
        // subject is a mutable property, so Kotlin will not smart-cast it after the null check,
        // hence the !! below.
        if (subject != null) {
            findViewById<RedoExerciseReportView>(R.id.redo_exercise_report_view).subjectName =
                subject!!
        }
    }

    private fun initLiveDataObservers() {
        redoViewModel.itemsLiveData.observe(this, Observer {
            it?.let {
                // The list is shown only when more than one item exists, and its count comes from
                // totalCount rather than from the size of the list.
                if (it.size > 1) {
                    findViewById<QuestionListView>(R.id.question_list).visibility = View.VISIBLE
                    findViewById<QuestionListView>(R.id.question_list).setQuestionCount(totalCount)
                } else {
                    findViewById<QuestionListView>(R.id.question_list).visibility = View.GONE
                }
            }
        })
        redoViewModel.selectedLiveData
            .observe(this, Observer<RepositoryData<RedoErrorExerciseVo>> { resource ->
                findViewById<FrameLayout>(R.id.redo_exercise_content_view_container).removeLoadingView()
                when (resource?.status) {
                    RepositoryData.Status.SUCCESS -> {

                        resource.data?.let {
                            redoErrorExercise = it
                            // A question that was already redone shows its report in place of the
                            // answer form, and the footer state follows the stored exhibit answer.
                            if (it.hasRedo) {
                                findViewById<RedoExerciseReportView>(R.id.redo_exercise_report_view).bindData(
                                    it.redoExerciseVo,
                                    it.exerciseVo.type,
                                    redoViewModel.blankFormulaCaches
                                )

                                findViewById<RedoExerciseReportView>(R.id.redo_exercise_report_view).updateFooterState(
                                    it.redoExerciseVo.detailVo.exhibitAnswer
                                )

                                findViewById<FrameLayout>(R.id.redo_exercise_view_group).visibility =
                                    View.GONE
                                findViewById<FrameLayout>(R.id.redo_exercise_report_view_group).visibility =
                                    View.VISIBLE
                                // The previous and next button group is pointless with a single
                                // question, so it is hidden.
                                if (totalCount == 1) {
                                    findViewById<FrameLayout>(R.id.button_group).visibility = View.GONE
                                } else {
                                    findViewById<FrameLayout>(R.id.button_group).visibility =
                                        View.VISIBLE
                                }
                                minAnswerIndex =
                                    if (minAnswerIndex > -2) -1 else if (questionId >= 0) questionId else currentIndex
                            } else {
                                findViewById<QuestionView>(R.id.question_view).updateData(
                                    it.exerciseVo.apply {
                                        isRedoErrorQuestion = true
                                        // The displayed index is one-based and follows the
                                        // current question.
                                        redoQuestionIndex = currentIndex + 1
                                    }
                                )
                                findViewById<FrameLayout>(R.id.redo_exercise_view_group).visibility =
                                    View.VISIBLE
                                findViewById<FrameLayout>(R.id.redo_exercise_report_view_group).visibility =
                                    View.GONE
                            }

                        }
                    }

                    RepositoryData.Status.ERROR -> {
                        // The message string selects between the network error view and the
                        // generic load error view. Both retry through loadExercise.
                        if (resource.message == "network_error") {
                            findViewById<FrameLayout>(R.id.redo_exercise_content_view_container).addNetworkErrorView {
                                loadExercise()
                            }
                        } else {
                            findViewById<FrameLayout>(R.id.redo_exercise_content_view_container).addLoadErrorView {
                                loadExercise()
                            }
                        }
                    }

                    RepositoryData.Status.LOADING -> {
                        findViewById<FrameLayout>(R.id.redo_exercise_content_view_container).addLoadingView()

                    }
                }

            })
        redoViewModel.getRefreshIndexLiveData().observe(this, Observer {
            // A null or negative index is ignored. Otherwise the list adapter is redrawn so the
            // question states it shows are updated.
            if (it != null && it >= 0) {
                findViewById<QuestionListView>(R.id.question_list).refreshAdapter()
            }
        })
    }

    /**
     * Retries the question at currentIndex after removing the error overlay, so the
     * selectedLiveData observer can show LOADING again.
     */
    private fun loadExercise() {
        findViewById<FrameLayout>(R.id.redo_exercise_content_view_container).removeErrorView()
        redoViewModel.selectQuestion(currentIndex)
    }

    override fun getExtraLayoutRes(): Int? {
        return R.layout.re_do_error_question_layout
    }

    override fun getCenterView(): View {
        return TextView(this).apply {
            this.setTextColor(this.resources.getColor(R.color.textPrimary))
            // Text size is given in sp, so it scales with the user's font setting.
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21.33f)
            setText(R.string.re_do_error_question)
            this.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

        }
    }

    fun onButtonClicked(view: View?) {
        when (view?.id) {
            R.id.do_not_grasped -> {
                // Marks the exercise as redone only in the local copy, then shows the same report
                // layout as the SUCCESS path for an already redone question.
                redoErrorExercise.hasRedo = true
                findViewById<RedoExerciseReportView>(R.id.redo_exercise_report_view).bindData(
                    redoErrorExercise.redoExerciseVo,
                    redoErrorExercise.exerciseVo.type,
                    redoViewModel.blankFormulaCaches
                )
                findViewById<FrameLayout>(R.id.redo_exercise_view_group).visibility = View.GONE
                findViewById<FrameLayout>(R.id.redo_exercise_report_view_group).visibility =
                    View.VISIBLE
                if (totalCount == 1) {
                    findViewById<FrameLayout>(R.id.button_group).visibility = View.GONE
                } else {
                    findViewById<FrameLayout>(R.id.button_group).visibility = View.VISIBLE
                }

                // The chapter is always sent, while textbook and subject are added only when the
                // launching intent supplied them.
                val props =
                    mutableMapOf(FridayConstants.FridayEventProps.chapter to redoErrorExercise.exerciseVo.chapterName)
                bookName?.let {
                    props[FridayConstants.FridayEventProps.textbook] = it
                }
                subject?.let { props[FridayConstants.FridayEventProps.subject] = it }

                FridayUtil.trackEventWithProps("click_dont_know", props)
            }
            R.id.commit_answer -> {
                // The lambda runs only when submitting fails and shows a toast. Success is
                // expected to arrive through selectedLiveData.
                redoViewModel.submitAnswer(currentIndex) {
                    Toast.makeText(this, R.string.refresh_failure, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    fun onQuestionButtonClick(view: View?) {
        when (view?.id) {
            R.id.prev_question_button -> {
                // The list reports the move back through onSelectChanged, which reloads the
                // question and updates the button states.
                findViewById<QuestionListView>(R.id.question_list).selectPrevious()
            }
            R.id.next_question_button -> {
                findViewById<QuestionListView>(R.id.question_list).selectNext()
            }
        }
    }

    override fun finish() {
        // Whole seconds, using integer division: 90,500 ms since onCreate gives 90.
        val elapsedTime: Long = (currentTimeMillis() - startTime) / 1000
        val eventProps =
            mapOf(
                FridayConstants.FridayPropsKey.reviewDuration to elapsedTime,
                FridayConstants.FridayPropsKey.numWro to totalCount
            )
        FridayUtil.trackEventWithProps("pad_click_review_exit", eventProps)
        val intent = Intent()
        Logger.info(TAG, "min grasped index: $minGraspedIndex, $minAnswerIndex")
        // Each index extra is added only when it was set during the session, so the caller must
        // treat a missing key as unchanged.
        if (minGraspedIndex >= 0) {

            intent.putExtra(MIN_GRASPED_INDEX, minGraspedIndex)
        }
        if (minAnswerIndex > -2) {
            intent.putExtra(MIN_ANSWER_INDEX, minAnswerIndex)
        }

        // RESULT_OK is set on every exit, including the back button, because the result is
        // attached here rather than in a click handler.
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    override fun onSelectChanged(index: Int, selectorItem: ISelectorItemView?, fromUser: Boolean) {
        // Re-selecting the current index does nothing, which avoids reloading the same question.
        if (currentIndex != index) {
            currentIndex = index
            val enablePrev = currentIndex > 0
            findViewById<FrameLayout>(R.id.prev_question_button).isEnabled = enablePrev
            findViewById<TextView>(R.id.prev_question_button_text_view).isEnabled = enablePrev
            // Example: with totalCount 5, index 4 disables next and index 0 disables previous.
            val enableNext = currentIndex < totalCount - 1
            findViewById<FrameLayout>(R.id.next_question_button).isEnabled = enableNext
            findViewById<TextView>(R.id.next_question_button_text_view).isEnabled = enableNext
            redoViewModel.selectQuestion(currentIndex)
        }
    }

    private fun handleKeyBoardResponse(data: KeyBoardResponseData?) {
        // A response without a body only brings the soft input back.
        if (data?.data?.body == null) {
            inputView.showSoftInput()
        }
        data?.data?.body?.let {
            // A blank formulaId means a new formula: it gets a random UUID and is inserted at the
            // cursor. If the formula text is also blank, nothing is cached or inserted.
            if (it.formulaId.isBlank()) {
                if (it.formula.isNotBlank()) {
                    val formulaCache = BlankFormulaCache().apply {
                        formulaId = UUID.randomUUID().toString()
                        formula = it.formula
                        formulaSrc = it.formulaSrc
                    }
                    //保存输入数据
                    redoViewModel.addBlankFormulaCache(formulaCache)
                    inputView.insertFormula(
                        "",
                        formulaCache.formulaId,
                        redoViewModel.blankFormulaCaches.toList()
                    )
                }
            } else {
                // A non-blank formulaId edits an existing formula: the cache entry with that id is
                // replaced, and the view updates it in place.
                val formulaCache = BlankFormulaCache().apply {
                    formulaId = it.formulaId
                    formula = it.formula
                    formulaSrc = it.formulaSrc
                }
                //保存输入数据
                redoViewModel.replaceBlankFormulaCache(formulaCache)
                inputView.updateFormula(
                    formulaCache,
                    redoViewModel.blankFormulaCaches.toList(),
                    true
                )
            }
            inputView.showSoftInput()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with setListener in onCreate, so the handler stops calling into this destroyed
        // activity.
        KeyBoardActionHandler.clearListener()
    }

    override fun getTitleBarColor(): Int {
        return -1
    }

    override fun getLeftView(): View? {
        return null
    }

    override fun getBodyView(): View? = null

    override fun getRightView(): View? {
        return null
    }

    companion object {
        const val QUESTION_ID = "question_id"
        const val TOTAL_COUNT = "total_count"
        const val MIN_GRASPED_INDEX = "min_grasped_index"
        const val MIN_ANSWER_INDEX = "min_answer_index"
        const val ERROR_EXERCISE_FILTER = "filter"
        const val BOOK_NAME = "book_name"
        const val SUBJECT = "subject"
        const val TAG = "ReDoErrorQuestionsActivity"
        /**
         * Both starters use request code 123, so the caller's result handler can handle results
         * from either entry point with the same code.
         */
        fun start(
            context: Activity,
            questionId: Int,
            totalCount: Int,
            filter: ErrorExerciseFilter
        ) {
            val intent = Intent(context, ReDoErrorQuestionsActivity::class.java)
            intent.putExtra(QUESTION_ID, questionId)
            intent.putExtra(TOTAL_COUNT, totalCount)
            intent.putExtra(ERROR_EXERCISE_FILTER, filter)
            context.startActivityForResult(intent, 123)
        }

        /**
         * Unlike start, this also passes the book name and subject used for event tracking and the
         * report subject.
         */
        fun startFromFragment(
            fragment: Fragment,
            questionId: Int? = -1,
            totalCount: Int = 1,
            filter: ErrorExerciseFilter,
            bookName: String?,
            subject: String?,
            questionType: String?
        ) {
            val intent = Intent(fragment.context, ReDoErrorQuestionsActivity::class.java)
            intent.putExtra(QUESTION_ID, questionId)
            intent.putExtra(TOTAL_COUNT, totalCount)
            intent.putExtra(ERROR_EXERCISE_FILTER, filter)
            intent.putExtra(BOOK_NAME, bookName)
            intent.putExtra(SUBJECT, subject)
            intent.putExtra("QUESTION_TYPE", questionType)

            fragment.startActivityForResult(intent, 123)
        }
    }


}
