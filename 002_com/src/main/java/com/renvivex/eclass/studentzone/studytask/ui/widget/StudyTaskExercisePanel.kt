/*
 * Shows a study task's exercise summary in one of two inflated layouts, big or small, that live
 * side by side in the same panel. bindStudyTask chooses the mode from whether the task has
 * materials, and the private getters then route every later text and visibility write to the views
 * of that mode. Taps on the action view of either layout go to onExerciseClickListener, which the
 * caller assigns. Until bindStudyTask runs, bigMode is false, so the getters point at the small
 * layout.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.widget.TextViewCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.getDrawableCompat
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskVO
import kotlinx.android.synthetic.main.layout_study_task_exercise_panel.view.*
import kotlinx.android.synthetic.main.layout_study_task_exercise_panel.view.textViewTimeLimitedTask as textViewTimeLimitedTaskSmall

class StudyTaskExercisePanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Picks which layout the getters below return; bindStudyTask changes it only when the task has
     * at least one question.
     */
    var bigMode = false
    /**
     * These getters are evaluated on every access, so flipping bigMode retargets all later writes
     * without rebinding fields.
     */
    private val linearLayoutExercise: LinearLayout
        get() = if (bigMode) {
            linearLayoutExerciseBig
        } else {
            linearLayoutExerciseSmall
        }
    private val exerciseAction: TextView
        get() = if (bigMode) {
            tvBigExerciseAction
        } else {
            tvExerciseAction
        }
    private val exerciseTitle: TextView
        get() = if (bigMode) {
            tvBigExerciseTitle
        } else {
            tvExerciseTitle
        }

    private val exerciseDetail: TextView
        get() = if (bigMode) {
            tvBigExerciseDetail
        } else {
            tvExerciseDetail
        }

    private val textViewTimeLimitedTask: TextView
        get() = if (bigMode) {
            textViewTimeLimitedTaskBig
        } else {
            textViewTimeLimitedTaskSmall
        }

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_study_task_exercise_panel, this, true)
        // The listener is read at click time, so assigning onExerciseClickListener after
        // construction still takes effect for both layouts.
        tvExerciseAction.setOnClickListener {
            onExerciseClickListener?.invoke()
        }
        tvBigExerciseAction.setOnClickListener {
            onExerciseClickListener?.invoke()
        }
    }

    /**
     * When paper is true, the title becomes the paper homework string and the detail becomes a
     * fixed message instead of the per-type breakdown.
     */
    fun bindStudyTask(studyTaskVO: StudyTaskVO, paper: Boolean) {
        val questionTotal = studyTaskVO.questionNum
        // bigMode is not updated here, so both layouts are hidden.
        if (questionTotal <= 0) {
            linearLayoutExerciseBig.visibility = View.GONE
            linearLayoutExerciseSmall.visibility = View.GONE
            return
        } else {
            // A task with no materials uses the big layout; for example, zero materials gives big
            // visible and small hidden.
            bigMode = studyTaskVO.materials.size <= 0
            linearLayoutExercise.visibility = View.VISIBLE
            (if (bigMode) linearLayoutExerciseSmall else linearLayoutExerciseBig).visibility = View.GONE
        }
        val taskStatus = studyTaskVO.taskStatus
        // Status 0 maps to start, 1 to continue, 2 to review report, and any other value to OK.
        val actionTextRes = when (taskStatus) {
            0 -> R.string.start_answer
            1 -> R.string.continue_answer
            2 -> {
                // The button style and round background are applied only in the review-report
                // case.
                TextViewCompat.setTextAppearance(exerciseAction, R.style.button_normal)
                exerciseAction.background = resources.getDrawableCompat(R.drawable.selector_button_round_26_bg)
                R.string.review_report
            }
            else -> {
                R.string.ok
            }
        }
        exerciseAction.text = resources.getString(actionTextRes)
        exerciseTitle.setText(if (paper) R.string.paper_homework else R.string.homework)
        // A query label replaces the question breakdown with the unsolved count, shown in orange.
        if (studyTaskVO.showQueryLabel) {
            exerciseDetail.text = resources.getString(R.string.task_query_unsolved_num, studyTaskVO.unsolvedExamNum)
            exerciseDetail.setTextColor(ResourcesCompat.getColor(resources, R.color.orange, null))
        } else {
            val choiceNum = studyTaskVO.choiceQuestionNum
            val fillBlankNum = studyTaskVO.fillBlankQuestionNum
            val explainNum = studyTaskVO.explainQuestionNum
            val total = resources.getString(R.string.study_task_exercise_total, questionTotal)
            // Each question type is formatted only when its count is positive, and an empty string
            // drops it from the joined text.
            val choice = if (choiceNum <= 0) {
                ""
            } else {
                resources.getString(R.string.study_task_exercise_choice, choiceNum)
            }
            val fill = if (fillBlankNum <= 0) {
                ""
            } else {
                resources.getString(R.string.study_task_exercise_fill_blank, fillBlankNum)
            }
            val explain = if (explainNum <= 0) {
                ""
            } else {
                resources.getString(R.string.study_task_exercise_explanation, explainNum)
            }
            exerciseDetail.text = if (paper) {
                resources.getString(R.string.task_paper_msg)
            } else {
                "$total$choice${if (fill.isNotEmpty()) " " else ""}$fill${if (explain.isEmpty()) "" else " "}$explain"
            }
            exerciseDetail.setTextColor(ResourcesCompat.getColor(resources, R.color.textTertiary, null))
        }
        // The label's text is set below even when it is hidden.
        textViewTimeLimitedTask.visibility = if (studyTaskVO.timeLimited) View.VISIBLE else View.GONE
        // Status 1 shows an in-progress message instead of a minute count.
        val text: CharSequence = if (studyTaskVO.taskStatus == 1) {
            context.getString(R.string.time_limited_task_processing)
        } else {
            // Integer division truncates, so a timeout of 150 yields 2.
            val minutes: Int = studyTaskVO.timeout / 60
            context.getString(R.string.time_limited_task_minutes, minutes)
        }
        textViewTimeLimitedTask.text = text
    }

    /**
     * Shared by both action views; when it is null, taps do nothing.
     */
    var onExerciseClickListener: (() -> Unit)? = null
}
