/*
 * Shows a student's objective-question answers alongside the teacher's reference answers on a
 * paper-assignment report page. Each shown view exists twice in the inflated layout, once for the
 * horizontal (full-screen) arrangement and once for the vertical one. setPageData must run first:
 * it stores the mode and review flags and shows one of the two arrangements.
 * buildStudentAnswerLayout then reads those flags to pick which set of views to fill, and defers
 * building the option rows until the next layout pass.
 */
package com.renvivex.eclass.studentzone.ui.widget.task.paper

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v4.widget.TextViewCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils

import kotlinx.android.synthetic.main.task_paper_report_selection_panel.view.*

import kotlin.jvm.JvmOverloads

/**
 * 描述：纸质作业上报页选择题作答结果面板
 */
class PaperReportSelectionPanelView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "PaperReportSelectionPanelView"

        /**
         * Spacing unit in dp, converted to pixels per build: each option text gets twice this as
         * left and right margin and half of it as bottom margin.
         */
        private const val TEXT_PADDING = 4.67f
        /**
         * Maximum number of option texts placed in one row.
         */
        private const val MAX_SPAN = 6
    }

    private var isFullScreen: Boolean = false
    private var isReview: Boolean = false

    init {
        LayoutInflater.from(context).inflate(R.layout.task_paper_report_selection_panel, this, true)

    }

    /**
     * Full screen shows only the horizontal arrangement and hides the vertical one; otherwise the
     * reverse. The stored flags decide which view set buildStudentAnswerLayout fills.
     */
    fun setPageData(fullScreen: Boolean, review: Boolean) {
        this.isFullScreen = fullScreen
        this.isReview = review
        if (fullScreen) {
            verticalAnswerLayout.visibility = View.GONE
            llHorizontalAnswerLayout.visibility = View.VISIBLE
        } else {
            verticalAnswerLayout.visibility = View.VISIBLE
            llHorizontalAnswerLayout.visibility = View.GONE
        }
    }

    fun buildStudentAnswerLayout(answerList: List<String>, teacherAnswer: List<String>, isCorrect: Boolean = false, type: Int) {
        // Each local shadows the synthetic property of the same name, so the rest of the method
        // works on whichever view set matches the current mode.
        val llStudentAnswerRoot = if (isFullScreen) llStudentAnswerRootH else llStudentAnswerRootV
        val llStudentAnswer = if (isFullScreen) llStudentAnswer1 else llStudentAnswer
        val tvResultStatus = if (isFullScreen) tvResultStatus1 else tvResultStatus
        val llPaperAnswer = if (isFullScreen) llPaperAnswer1 else llPaperAnswer
        val tvNoAnswer = if (isFullScreen) tvNoAnswer1 else tvNoAnswer
        val tvNoReleaseAnswer = if (isFullScreen) tvNoReleaseAnswer1 else tvNoReleaseAnswer
        val itemResultViewH = if (isFullScreen) subjectItemResultViewH else subjectItemResultViewV
        // isCorrect only picks the status icon here and is passed on to the result view below; it
        // does not change any visibility.
        if (isCorrect) {
            tvResultStatus.background = ContextCompat.getDrawable(context, R.drawable.ic_option_correct)
        } else {
            tvResultStatus.background = ContextCompat.getDrawable(context, R.drawable.ic_option_error)
        }
        //学生作答结果
        if (answerList.isEmpty()) {
            tvNoAnswer.visibility = View.VISIBLE
            tvResultStatus.visibility = View.GONE
            llStudentAnswer.visibility = View.GONE
        } else {
            tvNoAnswer.visibility = View.GONE
            tvResultStatus.visibility = View.VISIBLE
            llStudentAnswer.visibility = View.VISIBLE
        }
        //老师批阅结果
        if (isReview) {
            tvNoReleaseAnswer.visibility = View.GONE
            llPaperAnswer.visibility = View.VISIBLE
        } else {
            tvNoReleaseAnswer.visibility = View.VISIBLE
            llPaperAnswer.visibility = View.GONE
        }

        // The rows are built after the container's next global layout, and the listener removes
        // itself so it runs once for this call.
        llStudentAnswer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                llStudentAnswer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                buildAnswerLayout(llStudentAnswer, answerList)
            }
        })
        llPaperAnswer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                llPaperAnswer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                buildAnswerLayout(llPaperAnswer, teacherAnswer)
            }
        })
        // For type 3 with at least one answer, the student root becomes INVISIBLE, so it keeps its
        // space, and the result view displays the answers instead.
        if (type == 3 && answerList.isNotEmpty()) {
            //判断题
            llStudentAnswerRoot.visibility = View.INVISIBLE
            itemResultViewH.visibility = View.VISIBLE
            itemResultViewH.setAnswerView(isCorrect, answerList)
        } else {
            llStudentAnswerRoot.visibility = View.VISIBLE
            itemResultViewH.visibility = View.GONE
        }
    }

    private fun buildAnswerLayout(optionLayout: LinearLayout, answerList: List<String>) {
        val size = answerList.size
        // Clearing first keeps repeated builds from stacking duplicate rows.
        optionLayout.removeAllViews()
        val padding = DensityUtils.dip2px(context, TEXT_PADDING)
        // Ceiling division. For example, 14 answers gives 14 / 6 = 2 plus 1 for the remainder, so
        // 3 rows. An empty list gives 0 rows and leaves the container empty.
        val lines = size / MAX_SPAN + if (size % MAX_SPAN > 0) 1 else 0

        (1..lines).forEach {
            val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val layout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                this.layoutParams = layoutParams
            }
            val start = (it - 1) * MAX_SPAN
            // Only the last row can be short. For row 3 of 14 answers, start is 12 and 18 > 14, so
            // end is 14, giving two texts.
            val end = if (it * MAX_SPAN <= size) (start + MAX_SPAN) else size
            (start until end).forEach { j ->
                TextView(context).apply {
                    TextViewCompat.setTextAppearance(this, R.style.paper_answer_text)
                    val textLayoutParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        setMargins(padding * 2, 0, padding * 2, padding / 2)
                    }
                    this.layoutParams = textLayoutParam
                    this.text = answerList[j]
                    layout.addView(this)
                }
            }
            optionLayout.addView(layout)
        }
    }
}
