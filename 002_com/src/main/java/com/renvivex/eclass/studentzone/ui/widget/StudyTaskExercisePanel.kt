/*
 * Shows a study task's exercise summary (action button, title, detail line and time-limit badge)
 * in one of two inflated layouts, a big one and a small one. refreshUI reads a StudyTaskVO, sets
 * bigMode from whether the task has materials, hides the unused layout and fills the active one.
 * The private view properties choose their views from bigMode on every read, so bigMode must be
 * set before they are used. Taps on either action view go to onExerciseClickListener.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.widget.TextViewCompat
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.getCompatDrawable
import com.renvivex.eclass.studentzone.vo.task.StudyTaskVO

class StudyTaskExercisePanel @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Looked up with findViewById on each read rather than cached, so the result follows the
     * current bigMode; the four properties below work the same way.
     */
    private val linearLayoutExercise
        get() = if (bigMode) findViewById<LinearLayout>(R.id.linearLayoutExerciseBig)
            else findViewById<LinearLayout>(R.id.linearLayoutExerciseSmall)

    private val exerciseAction
        get() = if (bigMode) findViewById<TextView>(R.id.tvBigExerciseAction)
            else findViewById<TextView>(R.id.tvExerciseAction)

    private val exerciseTitle
        get() = if (bigMode) findViewById<TextView>(R.id.tvBigExerciseTitle)
            else findViewById<TextView>(R.id.tvExerciseTitle)

    private val exerciseDetail
        get() = if (bigMode) findViewById<TextView>(R.id.tvBigExerciseDetail)
            else findViewById<TextView>(R.id.tvExerciseDetail)

    private val textViewTimeLimitedTask
        get() = if (bigMode) findViewById<TextView>(R.id.textViewTimeLimitedTaskBig)
            else findViewById<TextView>(R.id.textViewTimeLimitedTask)

    // The big layout is used when the task has no materials
    var bigMode = false

    /**
     * Called when either action view is tapped; while it is null, taps do nothing.
     */
    var onExerciseClickListener: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_study_task_exercise_panel, this, true)
        // Both action views get the handler here because bigMode can switch on later refreshes.
        findViewById<TextView>(R.id.tvExerciseAction).setOnClickListener { onExerciseClickListener?.invoke()  }
        findViewById<TextView>(R.id.tvBigExerciseAction).setOnClickListener { onExerciseClickListener?.invoke()  }
    }

    fun refreshUI(studyTaskVO: StudyTaskVO, isPaper: Boolean) {
        // 获取习题总数
        val questionNum = studyTaskVO.questionNum
        // With no questions, the container for the current bigMode is hidden and nothing else is
        // updated.
        if(questionNum <= 0){
            linearLayoutExercise.visibility = View.GONE
            return
        }
        // This must be set before any view property below is read, so that they resolve to this
        // task's layout; no materials selects the big layout.
        bigMode = studyTaskVO.materials.isEmpty()
        linearLayoutExercise.visibility = View.VISIBLE
        // Both layouts are inflated together, so the one not in use is hidden.
        findViewById<LinearLayout>(if (bigMode) R.id.linearLayoutExerciseSmall else R.id.linearLayoutExerciseBig).visibility = View.GONE
        // Status 0 reads as start, 1 as continue and 2 as review report; any other value falls
        // back to the ok string.
        val exerciseStr = when(studyTaskVO.exercisesStatus) {
            0 -> {
                R.string.start_answer
            }
            1 -> {
                R.string.continue_answer
            }
            2 -> {
                TextViewCompat.setTextAppearance(exerciseAction, R.style.button_normal)
                exerciseAction.background = getCompatDrawable(resources, R.drawable.selector_button_round_26_bg)
                R.string.review_report
            }
            else -> R.string.ok
        }
        exerciseAction.text = resources.getString(exerciseStr)
        exerciseTitle.setText(if (isPaper) R.string.paper_homework else R.string.homework)
        if (studyTaskVO.showQueryLabel) {
            exerciseDetail.text = resources.getString(R.string.task_query_unsolved_num, studyTaskVO.unsolvedProblemNum)
            exerciseDetail.setTextColor(ResourcesCompat.getColor(resources, R.color.orange, null))
        } else {
            val questionText = resources.getString(R.string.study_task_exercise_total, studyTaskVO.questionNum)
            // Each type count adds its text only when it is above zero; otherwise it contributes
            // an empty string.
            val choiceExerciseText = if (0 < studyTaskVO.choiceQuestionNum) resources.getString(R.string.study_task_exercise_choice, studyTaskVO.choiceQuestionNum) else ""
            val blankFillExerciseText = if (0 < studyTaskVO.fillBlankQuestionNum) resources.getString(R.string.study_task_exercise_fill_blank, studyTaskVO.fillBlankQuestionNum) else ""
            val explainExerciseText = if (0 < studyTaskVO.explainQuestionNum) resources.getString(R.string.study_task_exercise_explanation, studyTaskVO.explainQuestionNum) else ""
            exerciseDetail.setTextColor(ResourcesCompat.getColor(resources, R.color.textTertiary, null))
            exerciseDetail.text = if (isPaper) {
                resources.getString(R.string.task_paper_msg)
            } else {
                "$questionText$choiceExerciseText${if (TextUtils.isEmpty(blankFillExerciseText)) "" else " "}$blankFillExerciseText${if (TextUtils.isEmpty(explainExerciseText)) "" else " "}$explainExerciseText"
            }
        }

        textViewTimeLimitedTask.visibility = if (studyTaskVO.timeLimited) View.VISIBLE else View.GONE
        // While the task is in progress (status 1), the badge says processing; otherwise it shows
        // timeout divided by 60 with integer division, so 150 gives 2.
        textViewTimeLimitedTask.text =  if (studyTaskVO.exercisesStatus == 1) // 进行中
            context.getString(R.string.time_limited_task_processing)
        else
            context.getString(R.string.time_limited_task_minutes, studyTaskVO.timeout / 60)
    }
}
