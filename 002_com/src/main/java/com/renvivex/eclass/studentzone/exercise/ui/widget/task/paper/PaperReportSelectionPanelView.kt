/*
 * Shows a student's answer beside the teacher's answer for one paper question. It can use either a
 * horizontal or a vertical set of views, both in one inflated layout. setAnswerMode should be
 * called before showStudentResult, because it stores the orientation and teacher-answer flags that
 * showStudentResult reads to pick which views to fill. showStudentResult sets the result icon and
 * visibilities, then waits for the next global layout pass to fill the answer groups. There,
 * populateAnswerGrid rebuilds each group as rows of at most six text views.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper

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
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.exercise.R
import kotlinx.android.synthetic.main.task_paper_report_selection_panel.view.*

class PaperReportSelectionPanelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    // Set in setAnswerMode; while false, the vertical (V-suffixed) views are used, which is also
    // what happens if setAnswerMode is never called.
    private var horizontal = false
    // While false, the no-released-answer text is shown in place of the teacher answer group.
    private var showTeacherAnswer = false

    // Inflated with attachToRoot true, so the synthetic view properties resolve against this view.
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.task_paper_report_selection_panel, this, true)
    }

    // Only toggles which root container is visible; any result already shown is not redrawn, so
    // call showStudentResult after this.
    fun setAnswerMode(horizontal: Boolean, showTeacherAnswer: Boolean) {
        this.horizontal = horizontal
        this.showTeacherAnswer = showTeacherAnswer
        if (horizontal) {
            verticalAnswerLayout.visibility = View.GONE
            llHorizontalAnswerLayout.visibility = View.VISIBLE
        } else {
            verticalAnswerLayout.visibility = View.VISIBLE
            llHorizontalAnswerLayout.visibility = View.GONE
        }
    }

    // Each target view is picked once from the horizontal flag, so the other orientation's views
    // keep whatever state they had before.
    fun showStudentResult(
        answerList: List<String>,
        teacherAnswer: List<String>,
        isCorrect: Boolean,
        questionType: Int
    ) {
        // horizontal -> true以下使用横屏布局
        val llStudentAnswerRoot =
            if (horizontal) llStudentAnswerRootH else llStudentAnswerRootV
        val studentAnswer =
            if (horizontal) llStudentAnswer1 else llStudentAnswer
        val statusImg =
            if (horizontal) tvResultStatus1 else tvResultStatus
        val paperAnswerGroup = if (horizontal) {
            llPaperAnswer1
        } else {
            llPaperAnswer
        }
        val noAnswer = if (horizontal) {
            tvNoAnswer1
        } else {
            tvNoAnswer
        }
        val noReleaseAnswerTv = if (horizontal) {
            tvNoReleaseAnswer1
        } else {
            tvNoReleaseAnswer
        }
        val judgementResultView =
            if (horizontal) subjectItemResultViewH else subjectItemResultViewV
        // The icon is set even when there is no answer; the empty-list branch below then hides it.
        if (isCorrect) {
            statusImg.background = ContextCompat.getDrawable(context, R.drawable.ic_option_correct)
        } else {
            statusImg.background = ContextCompat.getDrawable(context, R.drawable.ic_option_error)
        }
        // An empty answer list shows the no-answer text and hides both the icon and the student
        // answer group.
        if (answerList.isEmpty()) {
            noAnswer.visibility = View.VISIBLE
            statusImg.visibility = View.GONE
            studentAnswer.visibility = View.GONE
        } else {
            noAnswer.visibility = View.GONE
            statusImg.visibility = View.VISIBLE
            studentAnswer.visibility = View.VISIBLE
        }
        if (showTeacherAnswer) {
            noReleaseAnswerTv.visibility = View.GONE
            paperAnswerGroup.visibility = View.VISIBLE
        } else {
            noReleaseAnswerTv.visibility = View.VISIBLE
            paperAnswerGroup.visibility = View.GONE
        }
        // 学生答案区域
        studentAnswer.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                studentAnswer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // 布局完成后动态添加答案文本
                populateAnswerGrid(studentAnswer, answerList)
            }
        })
        paperAnswerGroup.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                paperAnswerGroup.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Teacher answers are filled even while the group is hidden because
                // showTeacherAnswer is false.
                populateAnswerGrid(paperAnswerGroup, teacherAnswer)
            }
        })
        // Question type 3 with a non-empty answer shows the judgement view instead; INVISIBLE
        // keeps the answer root's space in the layout, unlike GONE.
        if (3 == questionType && answerList.isNotEmpty()) {
            llStudentAnswerRoot.visibility = View.INVISIBLE
            judgementResultView.visibility = View.VISIBLE
            judgementResultView.setJudgementResult(isCorrect,answerList)
        } else {
            llStudentAnswerRoot.visibility = View.VISIBLE
            judgementResultView.visibility = View.GONE
        }
    }

    // 每行最多放6个答案
    private fun populateAnswerGrid(layout: LinearLayout, answerList: List<String>) {
        val total = answerList.size
        // Clearing first stops repeated calls from stacking old rows under new ones.
        layout.removeAllViews()

        val space = DensityUtils.dp2px(context, 4.67f)

        // Example: 14 answers give 2 full rows plus 2 extra, so 3 rows holding 6, 6 and 2.
        val fullRows = total / 6
        val extra = total % 6
        val totalRows = fullRows + if (extra > 0) 1 else 0

        for (row in 1..totalRows) {
            val rowLayout = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            val start = (row - 1) * 6
            // For row 3 of 14 answers, row * 6 is 18, which is more than 14, so end is total and
            // the row covers indices 12 until 14.
            val end = if (row * 6 <= total) start + 6 else total

            for (index in start until end) {
                val tv = TextView(context).apply {
                    TextViewCompat.setTextAppearance(this, R.style.paper_answer_text)
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // Each side gets twice the spacing, and the bottom gets half of it.
                        setMargins(space * 2, 0, space * 2, space / 2)
                    }
                    text = answerList[index]
                }
                rowLayout.addView(tv)
            }
            layout.addView(rowLayout)
        }
    }

    companion object
}
