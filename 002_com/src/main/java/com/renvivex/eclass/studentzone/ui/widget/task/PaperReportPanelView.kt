/*
 * Shows a student's result for one question of a paper report, with previous and next buttons to
 * move through a list of questions. refreshUI takes the question list and the right and wrong
 * index lists, and sets the navigation margins according to the full-screen flag. It then shows
 * one of three answer sub-panels, chosen by the report type. selectItem moves currentIndex,
 * updates which navigation buttons are enabled, redraws the header bar and can notify the
 * listener. Call setFullScreenMode before refreshUI, because refreshUI and the header code read
 * the flag when they run.
 */
package com.renvivex.eclass.studentzone.ui.widget.task

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.repository.model.ExerciseItemDetail
import com.renvivex.eclass.studentzone.ui.widget.task.paper.PaperReportFillBlankPanelView
import com.renvivex.eclass.studentzone.ui.widget.task.paper.PaperReportSelectionPanelView
import com.renvivex.eclass.studentzone.ui.widget.task.paper.PaperReportSubjectPanelView
import com.renvivex.eclass.studentzone.vo.exercise.ExerciseReportDetailVO
import com.renvivex.eclass.studentzone.vo.exercise.Option

class PaperReportPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val questionList = mutableListOf<ExerciseItemDetail>()
    /**
     * Keyed by question position; refreshUI puts an empty set in for every index of the new list.
     */
    private val answerMap = mutableMapOf<Int, MutableSet<Int>>()
    /**
     * A value of -1 means no question is selected. Then previous is disabled, and next is enabled
     * whenever the list is non-empty, so the first next click selects index 0.
     */
    private var currentIndex: Int = -1
    private var questionId: String? = null
    private var onQuestionChangeListener: OnQuestionChangeListener? = null
    /**
     * Assigned only in refreshUI, so reading it before the first refreshUI call throws; the
     * choice-type branch reads it.
     */
    private lateinit var rightList: List<Int>
    private lateinit var wrongList: List<Int>
    private var isReview = false

    private var isFullScreen: Boolean = false

    init {
        // Inflate before initView, because initView looks up the inflated child views.
        LayoutInflater.from(context).inflate(R.layout.task_paper_report_panel, this, true)
        orientation = VERTICAL
        initView()
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.llPreviousQuestion).setOnClickListener {
            if (questionList.isNotEmpty()) {
                // Steps by one and leaves the bounds check to selectItem, so clicking past the
                // first or last question does nothing; user navigation always notifies the
                // listener.
                selectItem(currentIndex - 1, true)
            }
        }

        findViewById<LinearLayout>(R.id.llNextQuestion).setOnClickListener {
            if (questionList.isNotEmpty()) {
                selectItem(currentIndex + 1, true)
            }
        }
    }

    /**
     * Replaces the question list, lays out the navigation row and fills the answer sub-panel from
     * reportVO. With more than one question, currentIndex is left unchanged, so the caller selects
     * a question through selectItem.
     */
    fun refreshUI(
        reportVO: ExerciseReportDetailVO,
        itemList: List<ExerciseItemDetail>?,
        rightList: List<Int> = emptyList(),
        wrongList: List<Int> = emptyList(),
        isReview: Boolean = false
    ) {
        questionList.clear()
        this.isReview = isReview
        this.rightList = rightList
        this.wrongList = wrongList
        itemList?.let {
            questionList.addAll(it)
        }
        for (i in questionList.indices) {
            answerMap[i] = mutableSetOf()
        }
        // Both navigation buttons get the same inset, the large dimension in full-screen mode and
        // the small one otherwise.
        val margin = if (isFullScreen) {
            context.resources.getDimensionPixelSize(R.dimen.paper_navigation_margin_large)
        } else {
            context.resources.getDimensionPixelSize(R.dimen.paper_navigation_margin_small)
        }
        if (isFullScreen) {
            findViewById<TextView>(R.id.tvNoImageTip).visibility = View.VISIBLE
        }

        (findViewById<LinearLayout>(R.id.llPreviousQuestion).layoutParams as MarginLayoutParams).apply {
            leftMargin = margin
        }.let {
            findViewById<LinearLayout>(R.id.llPreviousQuestion).layoutParams = it
        }
        (findViewById<LinearLayout>(R.id.llNextQuestion).layoutParams as MarginLayoutParams).apply {
            rightMargin = margin
        }.let {
            findViewById<LinearLayout>(R.id.llNextQuestion).layoutParams = it
        }

        // Runs before the single-question case below sets currentIndex, so the enabled states come
        // from the previous index.
        setNavigationLayout()

        // With exactly one question, index 0 is selected and the header is drawn at once without
        // waiting for layout. The forward/back row is hidden because there is nowhere to go.
        if (questionList.size == 1) {
            currentIndex = 0
            setItemQuestionHeader(isSingle = true)
            findViewById<LinearLayout>(R.id.llQuestionForwardLayout).visibility = View.GONE
        }

        // All three panels are hidden first, so only the matching type becomes visible; types
        // other than 1 to 5 leave all three hidden.
        findViewById<PaperReportSelectionPanelView>(R.id.paperReportSelectionPanelView).visibility = View.GONE
        findViewById<PaperReportFillBlankPanelView>(R.id.paperReportFillBlankPanelView).visibility = View.GONE
        findViewById<PaperReportSubjectPanelView>(R.id.paperReportSubjectPanelView).visibility = View.GONE
        when (reportVO.type) {
            in arrayListOf(1, 2, 3) -> {
                var myAnswer = emptyList<String>()
                // Defaults to whether the current index is in rightList. If the correct answer is
                // non-blank, it is replaced by an exact string comparison: "AB" against "AB" is
                // right, "AB" against "BA" is wrong.
                var isRight = currentIndex in rightList

                if (reportVO.answer.isNotBlank()) {
                    // Splits the student's answer into single characters, for example "AC" becomes
                    // ["A", "C"].
                    myAnswer = reportVO.myAnswer.toCharArray().map { ch -> ch.toString() }.toList()
                    isRight = reportVO.answer == reportVO.myAnswer
                }
                var answer = emptyList<String>()
                if (reportVO.answer.isNotBlank()) {
                    answer = reportVO.answer.toCharArray().map { ch -> ch.toString() }.toList()
                }
                findViewById<PaperReportSelectionPanelView>(R.id.paperReportSelectionPanelView).setPageData(isFullScreen, isReview)
                // Type 3 answers hold option ids; show the matching option labels instead
                if (3 == reportVO.type) {
                    myAnswer = reportVO.options.filter { reportVO.myAnswer.contains(it.id) }.map { it.option }
                }
                if (3 == reportVO.type) {
                    answer = reportVO.options.filter { reportVO.answer.contains(it.id) }.map { it.option }
                }
                findViewById<PaperReportSelectionPanelView>(R.id.paperReportSelectionPanelView)
                    .buildStudentAnswerLayout(
                        myAnswer, answer, isRight, reportVO.type
                    )
                findViewById<PaperReportSelectionPanelView>(R.id.paperReportSelectionPanelView).visibility = View.VISIBLE
            }

            4 -> {
                findViewById<PaperReportFillBlankPanelView>(R.id.paperReportFillBlankPanelView).setPageData(isFullScreen, isReview, reportVO)
                findViewById<PaperReportFillBlankPanelView>(R.id.paperReportFillBlankPanelView).visibility = View.VISIBLE
            }

            5 -> {
                findViewById<PaperReportSubjectPanelView>(R.id.paperReportSubjectPanelView).setPageData(isFullScreen, isReview, reportVO)
                findViewById<PaperReportSubjectPanelView>(R.id.paperReportSubjectPanelView).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reads questionList[currentIndex], so currentIndex must already be a valid index. The
     * displayed number is 1-based.
     */
    private fun setItemQuestionHeader(isSingle: Boolean = false) {
        val question = questionList[currentIndex]
        val itemIndex = currentIndex + 1
        questionId = question.resId
        if (isSingle) {
            setQuestionHeaderBar(itemIndex, question)
        } else {
            // The header is set after the label view's next layout pass. The listener removes
            // itself first, so it runs only once per selection.
            findViewById<PaperQuestionLabelView>(R.id.questionLabelView).viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    findViewById<PaperQuestionLabelView>(R.id.questionLabelView).viewTreeObserver.removeOnGlobalLayoutListener(this)
                    setQuestionHeaderBar(itemIndex, question)
                }
            })
        }
    }

    private fun setQuestionHeaderBar(
        itemIndex: Int,
        question: ExerciseItemDetail
    ) {
        // A null question type is shown as state 1.
        findViewById<PaperQuestionLabelView>(R.id.questionLabelView).setQuestionText(itemIndex, question.type?.state ?: 1, question.questionScore)
        // The score is shown only when the question has been answered (answerStatus not 0) and
        // myScore is present; otherwise "--" is shown.
        if (question.answerStatus != 0 && question.myScore != null) {
            findViewById<TextView>(R.id.tvResultScore).text =
                context.getString(R.string.choice_question_result_score_title, question.myScore.toString())
        } else {
            findViewById<TextView>(R.id.tvResultScore).text = context.getString(R.string.choice_question_result_score_title, "--")
        }
        // Questions worth 0 points or less hide the score line completely.
        if (question.questionScore > 0) {
            findViewById<TextView>(R.id.tvResultScore).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvResultScore).visibility = View.GONE
        }
        // Outside full-screen mode, the header bar gets 40dp side margins converted to pixels; in
        // full-screen mode its margins are left as they are.
        if (!isFullScreen) {
            (findViewById<LinearLayout>(R.id.llQuestionHeaderBarLayout).layoutParams as MarginLayoutParams)
                .apply {
                    leftMargin = DensityUtils.dip2px(context, 40f)
                    rightMargin = DensityUtils.dip2px(context, 40f)
                }.let {
                    findViewById<LinearLayout>(R.id.llQuestionHeaderBarLayout).layoutParams = it
                }
        }
    }

    private fun setNavigationLayout() {
        // Previous is enabled only after the first question and next only before the last. Each
        // text view copies its container's state so the two are styled the same.
        findViewById<LinearLayout>(R.id.llPreviousQuestion).isEnabled = currentIndex > 0
        findViewById<TextView>(R.id.tvPreviousQuestion).isEnabled =
            findViewById<LinearLayout>(R.id.llPreviousQuestion).isEnabled
        findViewById<LinearLayout>(R.id.llNextQuestion).isEnabled = currentIndex < questionList.size - 1
        findViewById<TextView>(R.id.tvNextQuestion).isEnabled = findViewById<LinearLayout>(R.id.llNextQuestion).isEnabled
    }

    fun selectItem(index: Int, needNotifyParent: Boolean = false) {
        val size = questionList.size
        // Out-of-range indexes, including any index when the list is empty, return without
        // changing the state or notifying the listener.
        if (index < 0 || size <= index) return
        currentIndex = index
        setNavigationLayout()
        setItemQuestionHeader()
        if (needNotifyParent) {
            // Only user clicks pass true, so programmatic selection from the parent does not echo
            // back to it.
            onQuestionChangeListener?.onQuestionChange(currentIndex)
        }
    }

    fun setOnQuestionChangeListener(listener: OnQuestionChangeListener) {
        this.onQuestionChangeListener = listener
    }

    fun setFullScreenMode() {
        // The flag is never reset, so full-screen styling applies to every later refreshUI call.
        this.isFullScreen = true
    }

    interface OnQuestionChangeListener {
        fun onQuestionChange(index: Int)
    }

    companion object {
        private const val TAG = "PaperReportPanelView"
    }
}
