/*
 * Shows one exercise report in a vertical panel: a header with question number, type and score,
 * previous/next buttons for paging through a question list, and one of three answer panels chosen
 * by the report type. showReport must run first. It loads the questions, positions the navigation
 * buttons and fills the answer panel. navigateToQuestion, driven by the buttons or by callers,
 * then moves currentIndex, refreshes the button states and redraws the header, telling an optional
 * OnQuestionChangeListener. noImageMode is read during showReport and each time the header is
 * drawn.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper.PaperReportFillBlankPanelView
import com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper.PaperReportSelectionPanelView
import com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper.PaperReportSubjectPanelView
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseReportDetailVO
import com.renvivex.eclass.studentzone.repository.model.ExerciseItemDetail

class PaperReportPanelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Questions in display order, replaced on each showReport call; currentIndex, the listener
     * index and questionSelections keys all index into this list.
     */
    private val questions: MutableList<ExerciseItemDetail> = mutableListOf()
    /**
     * -1 means no question is selected yet. It stays -1 after showReport unless there is exactly
     * one question, so with three questions the first Next tap moves to index 0, and Previous
     * (asking for -2) is rejected.
     */
    private var currentIndex = -1
    private var showResult: Boolean = false
    private var noImageMode: Boolean = false
    // 以题目下标为键的集合缓存
    private var questionSelections: MutableMap<Int, MutableSet<Int>> = mutableMapOf()
    /**
     * Lists from the last showReport; rightList is also consulted directly there when the report
     * has no answer string.
     */
    private var rightQuestions: List<Int>? = null
    private var wrongQuestions: List<Int>? = null
    private var questionChangeListener: OnQuestionChangeListener? = null
    /**
     * resId of the question whose header was drawn last.
     */
    private var currentResId: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.task_paper_report_panel, this, true)
        orientation = VERTICAL

        setupNavigationClicks()
    }

    private fun setupNavigationClicks() {
        findViewById<LinearLayout>(R.id.llPreviousQuestion).setOnClickListener {
            if (questions.isNotEmpty()) {
                // At index 0 this asks for -1, which navigateToQuestion drops; passing true also
                // makes a successful move notify the listener.
                navigateToQuestion(currentIndex - 1, true)
            }
        }
        findViewById<LinearLayout>(R.id.llNextQuestion).setOnClickListener {
            if (questions.isNotEmpty()) {
                navigateToQuestion(currentIndex + 1, true)
            }
        }
    }

    // 绑定答题报告与题目列表
    fun showReport(
        report: ExerciseReportDetailVO,
        items: List<ExerciseItemDetail>?,
        rightList: List<Int>,
        wrongList: List<Int>,
        showResult: Boolean,
    ) {
        // Only the list is cleared; questionSelections keeps any earlier keys and gets a fresh
        // empty set for each index from 0 to size-1.
        questions.clear()
        this.showResult = showResult
        rightQuestions = rightList
        wrongQuestions = wrongList
        items?.let { questions.addAll(it) }
        // 为每道题建立空集合
        for (i in questions.indices) {
            questionSelections[i] = mutableSetOf()
        }

        // The margin reads noImageMode, so enableNoImageMode must be called before this method for
        // the larger spacing and the tip to apply.
        val horizontalMargin = if (noImageMode) {
            // 无图模式下导航按钮边距更大
            resources.getDimensionPixelSize(R.dimen.paper_navigation_margin_large)
        } else {
            resources.getDimensionPixelSize(R.dimen.paper_navigation_margin_small)
        }

        if (noImageMode) {
            findViewById<TextView>(R.id.tvNoImageTip).visibility = VISIBLE
        }
        findViewById<LinearLayout>(R.id.llPreviousQuestion).layoutParams =
            (findViewById<LinearLayout>(R.id.llPreviousQuestion).layoutParams as MarginLayoutParams).apply {
                leftMargin = horizontalMargin
            }
        findViewById<LinearLayout>(R.id.llNextQuestion).layoutParams =
            (findViewById<LinearLayout>(R.id.llNextQuestion).layoutParams as MarginLayoutParams).apply {
                rightMargin = horizontalMargin
            }
        // Runs before currentIndex is changed below, so on a fresh view (index -1) Previous is
        // disabled and Next is enabled for any non-empty list.
        updateNavigationState()

        // A single question is selected at once and its header is drawn synchronously. For any
        // other size the header stays blank until navigateToQuestion is called.
        if (questions.size == 1) {
            // 只有一道题时隐藏翻题栏
            currentIndex = 0
            setItemQuestionHeader(true)
            findViewById<LinearLayout>(R.id.llQuestionForwardLayout).visibility = GONE
        }

        // All three answer panels are hidden first so only the one matching report.type becomes
        // visible; any type other than 1 to 5 leaves all of them hidden.
        findViewById<PaperReportSelectionPanelView>(R.id.paperReportSelectionPanelView).visibility =
            GONE
        findViewById<PaperReportFillBlankPanelView>(R.id.paperReportFillBlankPanelView).visibility =
            GONE
        findViewById<PaperReportSubjectPanelView>(R.id.paperReportSubjectPanelView).visibility =
            GONE
        report.type.let {
            if (it in listOf(1, 2, 3)) {
                // 选择题装填
                var mine: List<String> = emptyList()
                // Fallback for a report without an answer string: correctness comes from whether
                // currentIndex, which is -1 or 0 at this point, is in rightList.
                var corrected = currentIndex in rightList
                if (report.answer.isNotBlank()) {
                    mine = report.myAnswer.map { it.toString() }
                    // Plain string equality, so order matters: answer AB with myAnswer BA counts
                    // as wrong.
                    corrected = report.answer == report.myAnswer
                }
                var right: List<String> = emptyList()
                if (report.answer.isNotBlank()) {
                    right = report.answer.map { it.toString() }
                }
                findViewById<PaperReportSelectionPanelView>(R.id.paperReportSelectionPanelView).setAnswerMode(
                    noImageMode,
                    showResult
                )
                // For type 3 both lists are rebuilt from the options whose id occurs in the answer
                // strings, so the panel gets each option's text instead of single characters.
                if (3 == report.type) {
                    mine = report.options.filter { option ->
                        report.myAnswer.contains(option.id)
                    }.map { it.option }
                }
                if (3 == report.type) {
                    right = report.options.filter { option ->
                        report.answer.contains(option.id)
                    }.map { it.option }
                }
                findViewById<PaperReportSelectionPanelView>(R.id.paperReportSelectionPanelView).showStudentResult(
                    mine,
                    right,
                    corrected,
                    report.type
                )
                findViewById<PaperReportSelectionPanelView>(R.id.paperReportSelectionPanelView).visibility =
                    VISIBLE
            } else if (it == 4) {
                // 填空题装填
                findViewById<PaperReportFillBlankPanelView>(R.id.paperReportFillBlankPanelView).setPageData(
                    noImageMode,
                    showResult,
                    report
                )
                findViewById<PaperReportFillBlankPanelView>(R.id.paperReportFillBlankPanelView).visibility =
                    VISIBLE
            } else if (it == 5) {
                // 主观题装填
                findViewById<PaperReportSubjectPanelView>(R.id.paperReportSubjectPanelView).bindReportData(
                    noImageMode,
                    showResult,
                    report
                )
                findViewById<PaperReportSubjectPanelView>(R.id.paperReportSubjectPanelView).visibility =
                    VISIBLE
            }
        }
    }

    /**
     * Draws the header for currentIndex, which must already be a valid index. With updateBar false
     * the update waits for the label view's next global layout callback, and the listener removes
     * itself first so it runs only once per call.
     */
    private fun setItemQuestionHeader(updateBar: Boolean) {
        val item = questions[currentIndex]
        val index = currentIndex + 1
        currentResId = item.resId
        // 获取question并更新显示
        if (updateBar) {
            updateQuestionLabel(index, item)
        } else {
            findViewById<PaperQuestionLabelView>(R.id.questionLabelView)
                .viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        findViewById<PaperQuestionLabelView>(R.id.questionLabelView)
                            .viewTreeObserver.removeOnGlobalLayoutListener(this)
                        updateQuestionLabel(index, item)
                    }
                })
        }
    }

    private fun updateQuestionLabel(index: Int, item: ExerciseItemDetail) {
        // A missing question type falls back to state 1.
        findViewById<PaperQuestionLabelView>(R.id.questionLabelView).bindQuestion(
            index,
            item.type?.state ?: 1,
            item.questionScore
        )
        // The earned score is shown only when the answer status is not 0 and a score exists;
        // otherwise a dash fills the slot.
        if (item.answerStatus != 0 && item.myScore != null) {
            findViewById<TextView>(R.id.tvResultScore).text =
                context.getString(
                    R.string.choice_question_result_score_title,
                    item.myScore.toString()
                )
        } else {
            findViewById<TextView>(R.id.tvResultScore).text =
                context.getString(R.string.choice_question_result_score_title, "--")
        }
        // Questions worth zero points or fewer hide the score text.
        if (item.questionScore > 0.0f) {
            findViewById<TextView>(R.id.tvResultScore).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvResultScore).visibility = View.GONE
        }
        if (!noImageMode) {
            // 非无图模式下标题栏左右留出边距
            val params =
                findViewById<LinearLayout>(R.id.llQuestionHeaderBarLayout).layoutParams as MarginLayoutParams
            // 40dp on each side, set again every time the header is drawn.
            params.leftMargin = DensityUtils.dp2px(context, 40f)
            params.rightMargin = DensityUtils.dp2px(context, 40f)
            findViewById<LinearLayout>(R.id.llQuestionHeaderBarLayout).layoutParams = params
        }
    }

    /**
     * Previous is enabled only from index 1 up, and Next only below the last index. The text views
     * copy their containers' state so both parts look disabled together.
     */
    private fun updateNavigationState() {
        findViewById<LinearLayout>(R.id.llPreviousQuestion).isEnabled = currentIndex > 0
        findViewById<TextView>(R.id.tvPreviousQuestion).isEnabled =
            findViewById<LinearLayout>(R.id.llPreviousQuestion).isEnabled
        findViewById<LinearLayout>(R.id.llNextQuestion).isEnabled =
            currentIndex < questions.size - 1
        findViewById<TextView>(R.id.tvNextQuestion).isEnabled =
            findViewById<LinearLayout>(R.id.llNextQuestion).isEnabled
    }

    /**
     * Public paging entry: out-of-range indices are dropped without changing any state. The header
     * is always redrawn in deferred mode, and updateBar only decides whether the listener hears
     * about the change.
     */
    fun navigateToQuestion(index: Int, updateBar: Boolean) {
        if (index < 0 || questions.size <= index) {
            return
        }
        currentIndex = index
        updateNavigationState()
        setItemQuestionHeader(false)
        if (updateBar) {
            // 通知题目切换
            questionChangeListener?.onQuestionChanged(currentIndex)
        }
    }

    fun setOnQuestionChangeListener(listener: OnQuestionChangeListener) {
        this.questionChangeListener = listener
    }

    /**
     * Only turns the flag on. Calls made after showReport affect only later header draws.
     */
    fun enableNoImageMode() {
        noImageMode = true
    }

    // 题目切换回调
    interface OnQuestionChangeListener {
        fun onQuestionChanged(index: Int)
    }

    companion object {
    }
}
